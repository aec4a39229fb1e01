/*
 * Shows the merchants of one product twice: as a flat list, and as a pager with one page per
 * category. The arguments are built as ProductInfoFragment's bundle (the product as JSON plus its
 * key) with the SKU added. When the view is created, a single request for the first page of
 * merchants is made. Its reply fills the list adapter and derives the pager's category names. The
 * reply is kept in the merchants field, which merchantsIn filters later. Until a reply arrives
 * that field is empty, so merchantsIn returns an empty list.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelProductMerchantItem;
import com.zalmefen.connect.models.ModelProductMerchantsApiResponce;
import com.zalmefen.connect.models.ModelProductsApiResult;
import com.zalmefen.hcvmentertainer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import analytics.ApiCallback;
import analytics.ApiRequests;
import app.adapters.FragmentListPagerAdapter;
import app.adapters.MerchantListAdapter;

/**
 * The product's merchants tab: the product's merchants A to Z with their badges
 * (MerchantListAdapter), and below them one page per category (FragmentListPagerAdapter with a
 * CategoryFragment each) of the merchants of that category.
 */
public class ProductDetailsFragment extends Fragment {

    /** The merchants one request asks for. */
    private static final int PAGE_SIZE = 50;
    /**
     * Bundle key for the SKU, stored next to the product and key that
     * ProductInfoFragment.arguments writes.
     */
    private static final String ARG_SKU = "product_sku";

    /**
     * Replaced as a whole by each reply rather than appended to.
     */
    private List<ModelProductMerchantItem> merchants = new ArrayList<>();

    /**
     * Reuses ProductInfoFragment.arguments so that ProductInfoFragment.product and ARG_KEY can
     * read the bundle back in onViewCreated; a null product is stored as a null string.
     */
    public static ProductDetailsFragment newInstance(ModelProductsApiResult.Product product, String productKey, String productSku) {
        ProductDetailsFragment fragment = new ProductDetailsFragment();
        Bundle args = ProductInfoFragment.arguments(product, productKey);
        args.putString(ARG_SKU, productSku);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_merchants, container, false);
    }

    /**
     * Both adapters are attached empty before the request, so the list and pager exist while the
     * progress view shows; they are filled only in the callback. The pages live inside this
     * fragment, hence the child fragment manager.
     */
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.recycler_product_merchants);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        final MerchantListAdapter adapter = new MerchantListAdapter(requireActivity());
        list.setAdapter(adapter);
        final FragmentListPagerAdapter pages = new FragmentListPagerAdapter(getChildFragmentManager());
        final ViewPager pager = view.findViewById(R.id.pager_merchant_categories);
        pager.setAdapter(pages);
        Bundle args = requireArguments();
        // Asks for PAGE_SIZE merchants from offset 0; no further page is requested here, so at
        // most one page of results reaches the adapters.
        ApiRequests.loadProductMerchants(ProductInfoFragment.product(args), args.getString(ProductInfoFragment.ARG_KEY),
                args.getString(ARG_SKU), PAGE_SIZE, 0, new ApiCallback() {
                    @Override
                    public void requestCompleted(Object response) {
                        // The reply may arrive after the fragment was detached or its view
                        // destroyed; using the captured views or adapters then would touch a dead
                        // screen, so the reply is dropped.
                        if (!isAdded() || getView() == null) {
                            return;
                        }
                        view.findViewById(R.id.progress_product_merchants).setVisibility(View.GONE);
                        merchants = ((ModelProductMerchantsApiResponce) response).getData();
                        adapter.setItems(merchants);
                        adapter.notifyDataSetChanged();
                        // Gathers distinct category names in first-seen order. For example,
                        // merchants with "Food,Spa" and "Spa,Retail" give pages Food, Spa, Retail.
                        // Names are compared exactly as split, with no trimming, so "Food, Spa"
                        // yields " Spa" with its leading space.
                        ArrayList<String> categories = new ArrayList<>();
                        for (ModelProductMerchantItem merchant : merchants) {
                            for (String category : categoriesOf(merchant)) {
                                if (!categories.contains(category)) {
                                    categories.add(category);
                                }
                            }
                        }
                        pages.setItems(categories);
                        pages.notifyDataSetChanged();
                    }
                });
    }

    /** The product's merchants of one category (a CategoryFragment's list). */
    public List<ModelMerchant> merchantsIn(String category) {
        // Scans the last reply in order; a merchant listed under several categories is returned
        // for each of them, and matching is exact and case-sensitive.
        List<ModelMerchant> found = new ArrayList<>();
        for (ModelProductMerchantItem merchant : merchants) {
            if (categoriesOf(merchant).contains(category)) {
                found.add(merchant);
            }
        }
        return found;
    }

    /**
     * A null category gives an empty list, so such a merchant appears in the flat list but in no
     * category page. Items from the reply pass here and into merchantsIn's result because they are
     * ModelMerchant subtypes.
     */
    private static List<String> categoriesOf(ModelMerchant merchant) {
        return merchant.getCategory() == null ? new ArrayList<>() : Arrays.asList(merchant.getCategory().split(","));
    }
}
