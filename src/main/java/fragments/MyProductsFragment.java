/*
 * Lists the member's products grouped by location in an ExpandableListView. On creation it starts
 * ApiRequests.loadMyProducts, then puts the returned sections into the adapter and expands every
 * group. Tapping a product looks it up in the same adapter and asks the hosting NavigationHost to
 * show a ProductFragment for it. Both API callbacks first check that the fragment is still added
 * and has a view, because the reply can arrive after the user has left.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.ModelMyProductItem;
import com.zalmefen.connect.models.ModelMyProductsResponse;
import com.zalmefen.hcvmentertainer.R;

import analytics.ApiCallback;
import analytics.ApiRequests;
import app.adapters.MyProductsAdapter;
import app.dialog.MessageDialog;
import app.navigation.NavigationHost;

/**
 * The member's products (the home host's page 4): by location, each with its validity
 * (MyProductsAdapter). A product opens its detail over this screen.
 */
public class MyProductsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_products, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ExpandableListView list = view.findViewById(R.id.list_my_products);
        // The click listener and the API callback share this single adapter instance. Click
        // indexes therefore always refer to the sections last given to setSections.
        final MyProductsAdapter adapter = new MyProductsAdapter(requireContext());
        list.setAdapter(adapter);
        list.setOnChildClickListener((parent, v, group, child, id) -> {
            // The group and child positions index straight into getSections() and each section's
            // getProducts(), so the adapter must keep that order.
            ModelMyProductItem product = adapter.getSections().get(group).getProducts().get(child);
            ((NavigationHost) requireActivity()).showFragment(ProductFragment.newInstance(product.getId(), product.getName()),
                    this, ProductFragment.class.getName(), true);
            // Returning true marks the click as handled.
            return true;
        });
        ApiRequests.loadMyProducts(new ApiCallback() {
            @Override
            public void requestCompleted(Object response) {
                // The captured view and list belong to the view created for this callback. If the
                // fragment has been detached or its view destroyed, the reply is dropped.
                if (!isAdded() || getView() == null) {
                    return;
                }
                view.findViewById(R.id.progress_products).setVisibility(View.GONE);
                // The reply is cast to ModelMyProductsResponse, and its data becomes the adapter's
                // sections.
                adapter.setSections(((ModelMyProductsResponse) response).getData());
                // This loop runs after setSections, so getGroupCount counts the new data. With 3
                // locations, groups 0, 1 and 2 are expanded and every product is visible without
                // tapping.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    list.expandGroup(i);
                }
            }

            @Override
            public void requestEndedWithErrorResponce(ModelErrorResponce error) {
                if (isAdded() && getView() != null) {
                    view.findViewById(R.id.progress_products).setVisibility(View.GONE);
                    // Falls back to the generic "oops" string when the error, or its message, is
                    // null.
                    new MessageDialog(getActivity(), error != null && error.getMessage() != null ? error.getMessage()
                            : getString(R.string.opps_wrong)).show();
                }
            }
        });
    }
}
