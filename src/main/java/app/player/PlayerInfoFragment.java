/*
 * The player reply travels through the arguments as JSON. newInstance serialises it with Gson, and
 * onViewCreated parses it back and hands it to ProfileSavingsAdapter. The tab reuses the
 * fragment_list layout but makes no request of its own.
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

import com.google.gson.Gson;
import com.zalmefen.connect.models.ModelPlayerResponce;
import com.zalmefen.hcvmentertainer.R;

import app.adapters.ProfileSavingsAdapter;

/**
 * The profile's first tab: the savings this year with the breakdown link, and the current level
 * and badge with their "View all" links (ProfileSavingsAdapter).
 */
public class PlayerInfoFragment extends Fragment {

    private static final String ARG_PLAYER = "player";

    public static PlayerInfoFragment newInstance(ModelPlayerResponce player) {
        PlayerInfoFragment fragment = new PlayerInfoFragment();
        Bundle args = new Bundle();
        // Gson turns the model into a string that a Bundle can hold, so the tab keeps its data
        // when the framework re-creates it.
        args.putString(ARG_PLAYER, new Gson().toJson(player));
        fragment.setArguments(args);
        return fragment;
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
        // The data is already in hand, so the shared layout's spinner is hidden at once.
        view.findViewById(R.id.progress_list).setVisibility(View.GONE);
        // This builds a new object from the JSON, so later changes to the instance passed to
        // newInstance do not reach this tab.
        ModelPlayerResponce player = new Gson().fromJson(requireArguments().getString(ARG_PLAYER), ModelPlayerResponce.class);
        RecyclerView list = view.findViewById(R.id.recycler_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new ProfileSavingsAdapter(player, getActivity()));
    }
}
