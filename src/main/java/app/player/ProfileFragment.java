/*
 * Loads the player once for each view it creates, and builds the three profile tabs only after
 * that reply arrives. On success it hides the spinner, hands the tab fragment classes and the
 * player reply to PlayerTabsAdapter, links the TabLayout to the pager and then relabels the tabs
 * from a string array. On failure it hides the spinner and shows a MessageDialog through
 * showError, which PlayerSummaryFragment also calls.
 */
package app.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.ModelPlayerResponce;
import com.zalmefen.hcvmentertainer.R;

import java.util.Arrays;
import java.util.List;

import analytics.ApiCallback;
import analytics.ApiRequests;
import app.adapters.PlayerTabsAdapter;
import app.dialog.MessageDialog;

/**
 * The member's profile (the home host's page 1): the player that ApiRequests.loadPlayer gives, in
 * the player tabs: the savings, level and badge, the smiles, and the membership card.
 */
public class ProfileFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ApiRequests.loadPlayer(new ApiCallback() {
            @Override
            public void requestCompleted(Object response) {
                // Only attachment is checked; the view used below is the one captured when
                // onViewCreated ran.
                if (!isAdded()) {
                    return;
                }
                view.findViewById(R.id.progress_player).setVisibility(View.GONE);
                // This order fixes the tab positions (0 info, 1 smiles, 2 card), and the
                // player_tabs titles are applied by index, so both lists must keep the same order.
                List<Class> tabs = Arrays.<Class>asList(PlayerInfoFragment.class, PlayerSummaryFragment.class,
                        PlayerCardFragment.class);
                ViewPager pager = view.findViewById(R.id.pager_player);
                pager.setAdapter(new PlayerTabsAdapter(getChildFragmentManager(), tabs, (ModelPlayerResponce) response));
                TabLayout tabLayout = view.findViewById(R.id.tabs_player);
                // setupWithViewPager creates one tab per adapter page, so the loop below runs
                // after it and overwrites whatever titles the adapter supplied.
                tabLayout.setupWithViewPager(pager);
                String[] titles = getResources().getStringArray(R.array.player_tabs);
                for (int i = 0; i < titles.length; i++) {
                    // getTabAt returns null past the last tab, so the array must have no more
                    // titles than the adapter has pages; for example, four titles with three tabs
                    // would fail on the fourth.
                    tabLayout.getTabAt(i).setText(titles[i]);
                }
            }

            @Override
            public void requestEndedWithErrorResponce(ModelErrorResponce error) {
                if (isAdded()) {
                    view.findViewById(R.id.progress_player).setVisibility(View.GONE);
                    showError(getActivity(), error);
                }
            }
        });
    }

    /** The server's message, or the general one. */
    static void showError(android.content.Context context, ModelErrorResponce error) {
        // A null error or a null message shows opps_wrong; an error whose message is "X" shows
        // "X".
        new MessageDialog(context, error != null && error.getMessage() != null ? error.getMessage()
                : context.getString(R.string.opps_wrong)).show();
    }
}
