/*
 * Shows the member's smiles as a list that ApiRequests.loadSmiles fills, with a progress view that
 * stays visible until the first reply arrives. onViewCreated finds the two views, gives the list
 * its layout manager, registers the local broadcast receiver for "hcvm_update_smiles_intent" and
 * then starts the first load. Each later broadcast repeats the load and swaps in a fresh
 * SmilesAdapter. onDestroyView removes the receiver. Errors go through ProfileFragment.showError,
 * so both screens word failures the same way.
 */
package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.hcvmentertainer.R;

import analytics.ApiCallback;
import analytics.ApiRequests;
import app.adapters.SmilesAdapter;
import app.smiles.SmilesResponse;

/**
 * The member's smiles (the profile's second tab, and the home host's page 2): the balance, the
 * expired smiles and the rewards to buy with them (SmilesAdapter). It loads them again when a
 * purchase changes them (AppHelper.broadcastSmilesUpdate).
 */
public class PlayerSummaryFragment extends Fragment {

    private RecyclerView list;
    private View progress;

    /**
     * Fires only between the register call in onViewCreated and the unregister call in
     * onDestroyView, so a broadcast never reloads into a destroyed view.
     */
    private final BroadcastReceiver smilesUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadSmiles();
        }
    };

    public static PlayerSummaryFragment newInstance() {
        return new PlayerSummaryFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progress = view.findViewById(R.id.progress_list);
        list = view.findViewById(R.id.recycler_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Registration is tied to the view rather than the fragment; a recreated view registers
        // again, which is balanced by the unregister each time the old view is destroyed.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(smilesUpdated,
                new IntentFilter("hcvm_update_smiles_intent"));
        loadSmiles();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(smilesUpdated);
        super.onDestroyView();
    }

    private void loadSmiles() {
        ApiRequests.loadSmiles(new ApiCallback() {
            @Override
            public void requestCompleted(Object response) {
                // The reply can come after the fragment is detached or its view is gone; without
                // this check, progress and list would point at a dead view and getActivity() could
                // be null.
                if (isAdded() && getView() != null) {
                    progress.setVisibility(View.GONE);
                    // the adapter's context is the home host, which the "View products" link navigates
                    list.setAdapter(new SmilesAdapter((SmilesResponse) response, getActivity()));
                }
            }

            @Override
            public void requestEndedWithErrorResponce(ModelErrorResponce error) {
                if (isAdded() && getView() != null) {
                    progress.setVisibility(View.GONE);
                    // showError falls back to the general message when the error or its message is
                    // null.
                    ProfileFragment.showError(getActivity(), error);
                }
            }
        });
    }
}
