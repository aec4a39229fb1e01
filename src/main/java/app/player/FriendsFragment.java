/*
 * On view creation, ApiRequests.loadFriendList fetches the ranking. The reply becomes one mixed
 * list for FriendsListAdapter: a header, a divider carrying the reply's title, then the ranking
 * rows. A removal sends the friend's user id to removeFriend, shows the server's message in a
 * MessageDialog, and loads the whole ranking again. Each callback first checks that the fragment
 * is still attached, because replies can arrive after the member has left the page.
 */
package app.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmefen.connect.models.FriendListModel;
import com.zalmefen.connect.models.ModelDividerTitle;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.ModelHeader;
import com.zalmefen.connect.models.ModelUnfriendResponse;
import com.zalmefen.hcvmentertainer.R;

import java.util.ArrayList;
import java.util.List;

import analytics.ApiCallback;
import analytics.ApiRequests;
import app.adapters.FriendsListAdapter;
import app.dialog.MessageDialog;

/**
 * The friends ranking (the home host's page 3): the member and its friends by their savings this
 * year (FriendsListAdapter). A friend's row offers "Remove", which unfriends them and reloads.
 */
public class FriendsFragment extends Fragment implements FriendsListAdapter.FriendActionListener {

    /**
     * View references set in onViewCreated; they are valid only while the fragment's view exists.
     */
    private RecyclerView list;
    private View progress;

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
        loadRanking();
    }

    private void loadRanking() {
        ApiRequests.loadFriendList(new ApiCallback() {
            @Override
            public void requestCompleted(Object response) {
                // The reply may come after the fragment was removed or its view destroyed;
                // touching progress or getActivity then would act on a dead screen.
                if (!isAdded() || getView() == null) {
                    return;
                }
                progress.setVisibility(View.GONE);
                FriendListModel.Data data = ((FriendListModel) response).getData();
                // The order is fixed: header at 0, title at 1, then the friends from 2 on, so
                // three friends give five items.
                List<Object> items = new ArrayList<>();
                items.add(new ModelHeader());
                items.add(new ModelDividerTitle(data.getTitle()));
                items.addAll(data.getUserFriendsRanking());
                // Each load sets a fresh adapter, so the reload after a removal replaces the old
                // rows entirely.
                list.setAdapter(new FriendsListAdapter(getActivity(), items, FriendsFragment.this));
            }

            @Override
            public void requestEndedWithErrorResponce(ModelErrorResponce error) {
                if (isAdded() && getView() != null) {
                    progress.setVisibility(View.GONE);
                    // The spinner is hidden first, so a failed load does not leave the page
                    // loading forever.
                    ProfileFragment.showError(getActivity(), error);
                }
            }
        });
    }

    @Override
    public void onDeleteFriend(FriendListModel.UserFriendsRanking ranking) {
        // The friend's numeric user id is sent as a string.
        ApiRequests.removeFriend(getActivity(), String.valueOf(ranking.getUserId()), new ApiCallback() {
            @Override
            public void requestCompleted(Object response) {
                if (isAdded() && getView() != null) {
                    new MessageDialog(getActivity(), ((ModelUnfriendResponse) response).getMessage()).show();
                    // loadRanking does not show the spinner again, so the current rows stay until
                    // the new adapter replaces them.
                    loadRanking();
                }
            }

            @Override
            public void requestEndedWithErrorResponce(ModelErrorResponce error) {
                // Only attachment is checked here: the error dialog needs an activity, not this
                // fragment's view.
                if (isAdded()) {
                    ProfileFragment.showError(getActivity(), error);
                }
            }
        });
    }
}
