/*
 * Shows a product's detail in one list, loaded with a single request each time the view is
 * created. The arguments carry the product as Gson JSON plus a key. The package-level helpers
 * arguments and product are also used by ProductDetailsFragment, so both fragments read and write
 * the same bundle layout. On reply, the progress view is hidden and a new ProductDetailAdapter
 * built from the reply's data is set on the list.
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

import com.google.gson.Gson;
import com.zalmefen.connect.models.ModelProductDetailResponce;
import com.zalmefen.connect.models.ModelProductsApiResult;
import com.zalmefen.hcvmentertainer.R;

import analytics.ApiCallback;
import analytics.ApiRequests;
import app.adapters.ProductDetailAdapter;

/**
 * The product's overview tab: its summaries and price, its top merchants and its supplements
 * (ProductDetailAdapter), from ApiRequests.loadProductDetail.
 */
public class ProductInfoFragment extends Fragment {

    /**
     * Package-visible so ProductDetailsFragment can read and write the same bundle entries.
     */
    static final String ARG_PRODUCT = "product";
    static final String ARG_KEY = "product_key";

    public static ProductInfoFragment newInstance(ModelProductsApiResult.Product product, String productKey) {
        ProductInfoFragment fragment = new ProductInfoFragment();
        fragment.setArguments(arguments(product, productKey));
        return fragment;
    }

    /** The product travels as its JSON (or not at all), its key as given. */
    static Bundle arguments(ModelProductsApiResult.Product product, String productKey) {
        Bundle args = new Bundle();
        // Bundles carry strings, so the product object is serialized to JSON here and rebuilt by
        // product(Bundle).
        args.putString(ARG_PRODUCT, product == null ? null : new Gson().toJson(product));
        args.putString(ARG_KEY, productKey);
        return args;
    }

    /**
     * Gson returns null for a null string, so a bundle made with no product yields a null product
     * for the request.
     */
    static ModelProductsApiResult.Product product(Bundle args) {
        return new Gson().fromJson(args.getString(ARG_PRODUCT), ModelProductsApiResult.Product.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final RecyclerView list = view.findViewById(R.id.recycler_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Runs on every view creation, for example again after the fragment returns from the back
        // stack, so the detail is fetched anew each time.
        ApiRequests.loadProductDetail(product(requireArguments()), requireArguments().getString(ARG_KEY), new ApiCallback() {
            @Override
            public void requestCompleted(Object response) {
                // A reply after detach or view destruction is ignored, since requireActivity would
                // throw and the views belong to a discarded layout.
                if (isAdded() && getView() != null) {
                    view.findViewById(R.id.progress_list).setVisibility(View.GONE);
                    list.setAdapter(new ProductDetailAdapter(requireActivity(), ((ModelProductDetailResponce) response).getData()));
                }
            }
        });
    }
}
