/*
 * newInstance stores the category name in the fragment's arguments. onViewCreated reads it back
 * for the title and for the adapter, and asks the parent ProductDetailsFragment for that
 * category's merchants. The list's data therefore comes from the hosting fragment, not from a
 * request of its own.
 */
package app.merchant.offers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmefen.hcvmentertainer.R;

import app.adapters.MerchantListAdapter2;
import fragments.ProductDetailsFragment;

/**
 * One category's page of a merchants pager (FragmentListPagerAdapter): the category's name and
 * the merchants of that category that the hosting list holds (MerchantListAdapter2).
 */
public class CategoryFragment extends Fragment {

    private static final String ARG_CATEGORY = "category";

    /**
     * The category goes into arguments, not a field, because the framework re-creates the fragment
     * through its no-argument constructor and restores only the arguments.
     */
    public static CategoryFragment newInstance(String category) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws IllegalStateException when the fragment was created without
        // newInstance.
        String category = requireArguments().getString(ARG_CATEGORY);
        TextView title = view.findViewById(R.id.tv_category_title);
        title.setText(category);
        RecyclerView list = view.findViewById(R.id.recycler_category_merchants);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        MerchantListAdapter2 adapter = new MerchantListAdapter2(requireActivity(), false, category);
        // Under any other parent, or with no parent, setMerchants is never called and the adapter
        // keeps whatever it holds from construction.
        if (getParentFragment() instanceof ProductDetailsFragment) {
            adapter.setMerchants(((ProductDetailsFragment) getParentFragment()).merchantsIn(category));
        }
        list.setAdapter(adapter);
    }
}
