/*
 * Fills three lists from three independent requests started in onViewCreated. Each callback fills
 * only its own list, whenever its reply arrives and in any order. The history adapter is created
 * only once its reply is in. The purchase and shared adapters are attached empty first and filled
 * later.
 */
package app.accountinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmefen.connect.models.ModelReceivedOffersApiResult;
import com.zalmefen.connect.models.RedemptionHistoryModel;
import com.zalmefen.hcvmentertainer.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import analytics.ApiCallback;
import analytics.ApiRequests;
import app.adapters.PurchaseHistoryAdapter;
import app.adapters.RedemptionHistoryAdapter;
import app.adapters.SharedHistoryAdapter;

/**
 * The breakdown's "Redemption" tab: the redemptions by month (RedemptionHistoryAdapter), the
 * purchases (PurchaseHistoryAdapter) and the offers shared with the member (SharedHistoryAdapter).
 */
public class RedemptionFragment extends Fragment {

    /** The purchases one page holds. */
    private static final String PURCHASES_PAGE = "20";

    public static RedemptionFragment newInstance() {
        return new RedemptionFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_redemption, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ExpandableListView history = view.findViewById(R.id.list_redemption_history);
        // This reply arrives as an already parsed RedemptionHistoryModel. isAdded guards against a
        // reply that lands after the fragment has gone.
        ApiRequests.loadRedemptionHistory(new ApiCallback() {
            @Override
            public void requestCompleted(Object response) {
                if (isAdded()) {
                    history.setAdapter(new RedemptionHistoryAdapter(getActivity(), (RedemptionHistoryModel) response, null));
                }
            }
        });

        final PurchaseHistoryAdapter purchases = new PurchaseHistoryAdapter(requireContext());
        ((ListView) view.findViewById(R.id.list_purchases)).setAdapter(purchases);
        // Only one page of purchases is requested; nothing here asks for further pages.
        ApiRequests.loadCustomerPage(PURCHASES_PAGE, "0", new ApiCallback() {
            @Override
            public void requestCompleted(String response) {
                try {
                    // Expects a top-level data array and copies each element into a list of
                    // JSONObjects. A missing array or a body that is not JSON only logs the stack
                    // trace and leaves the adapter as it was.
                    JSONArray data = new JSONObject(response).getJSONArray("data");
                    ArrayList<JSONObject> list = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        list.add(data.getJSONObject(i));
                    }
                    purchases.setPurchases(list);
                    // notifyDataSetChanged makes the ListView reread the adapter once the new list
                    // is set.
                    purchases.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        final SharedHistoryAdapter shared = new SharedHistoryAdapter(requireContext());
        ((ListView) view.findViewById(R.id.list_shared_history)).setAdapter(shared);
        ApiRequests.loadReceivedOffers(requireActivity(), new ApiCallback() {
            @Override
            public void requestCompleted(Object response) {
                // Received offers come back as a parsed ModelReceivedOffersApiResult, and its data
                // list goes straight to the adapter.
                shared.setItems(((ModelReceivedOffersApiResult) response).getData());
            }
        });
    }
}
