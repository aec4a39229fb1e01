/*
 * Shows one product's title above a tabbed pager. newInstance stores the product id and name as
 * fragment arguments, and onViewCreated reads them back. The tab titles come from the product_tabs
 * string array. The TabLayout builds its tabs from the pager once the adapter is set.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalmefen.hcvmentertainer.R;

import app.adapters.ProductTabsPagerAdapter;

/**
 * A product's detail: its name over the product tabs (ProductTabsPagerAdapter): the overview and
 * the product's merchants.
 */
public class ProductFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance and onViewCreated; requireArguments there throws if the
     * fragment was created without newInstance.
     */
    private static final String ARG_PRODUCT_ID = "product_id";
    private static final String ARG_NAME = "name";

    public static ProductFragment newInstance(String productId, String name) {
        ProductFragment fragment = new ProductFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PRODUCT_ID, productId);
        args.putString(ARG_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_product_title)).setText(requireArguments().getString(ARG_NAME));
        ViewPager pager = view.findViewById(R.id.pager_product);
        // The tab pages are nested in this fragment, so they use the child fragment manager.
        // setupWithViewPager comes after setAdapter so the tabs are built from the adapter's
        // titles.
        pager.setAdapter(new ProductTabsPagerAdapter(getChildFragmentManager(),
                getResources().getTextArray(R.array.product_tabs), null, requireArguments().getString(ARG_PRODUCT_ID)));
        ((TabLayout) view.findViewById(R.id.tabs_product)).setupWithViewPager(pager);
    }
}
