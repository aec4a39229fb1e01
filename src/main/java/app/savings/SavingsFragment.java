/*
 * Shows a per-category savings breakdown from a single ApiRequests.loadRedemptionSummary call made
 * each time the view is created. The reply's getData() list feeds ProgressBreakdownAdapter, and
 * the progress view is hidden on both success and failure. Nothing reloads the list later, unlike
 * the smiles list, which listens for update broadcasts.
 */
package app.savings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.ModelRedemptionSummeryResponse;
import com.zalmefen.hcvmentertainer.R;

import analytics.ApiCallback;
import analytics.ApiRequests;
import app.adapters.ProgressBreakdownAdapter;
import app.dialog.MessageDialog;

/**
 * The breakdown's "Savings" tab: this year's savings per category, each a bar against the total
 * (ProgressBreakdownAdapter).
 */
public class SavingsFragment extends Fragment {

    public static SavingsFragment newInstance() {
        return new SavingsFragment();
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
        // Declared final so the callback can set the adapter on the list once the reply arrives.
        final RecyclerView list = view.findViewById(R.id.recycler_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        ApiRequests.loadRedemptionSummary(false, new ApiCallback() {
            @Override
            public void requestCompleted(Object response) {
                // Skips the update when the reply lands after the fragment has been detached or
                // its view destroyed.
                if (isAdded() && getView() != null) {
                    view.findViewById(R.id.progress_list).setVisibility(View.GONE);
                    list.setAdapter(new ProgressBreakdownAdapter(getActivity(),
                            ((ModelRedemptionSummeryResponse) response).getData()));
                }
            }

            @Override
            public void requestEndedWithErrorResponce(ModelErrorResponce error) {
                if (isAdded() && getView() != null) {
                    view.findViewById(R.id.progress_list).setVisibility(View.GONE);
                    // Uses the same fallback as ProfileFragment.showError, written inline: the
                    // server's message when present, otherwise opps_wrong.
                    new MessageDialog(getActivity(), error != null && error.getMessage() != null ? error.getMessage()
                            : getString(R.string.opps_wrong)).show();
                }
            }
        });
    }
}
