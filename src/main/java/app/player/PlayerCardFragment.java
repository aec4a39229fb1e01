/*
 * Everything on the card is read from SessionPrefs once, in onViewCreated, so session changes
 * appear only when the view is built again. The only input from outside is the showTitle flag,
 * carried in the arguments so it survives re-creation.
 */
package app.player;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmefen.hcvmentertainer.R;

import app.data.lookup.SessionPrefs;

/**
 * The membership card (the profile's third tab): the member's name, number and the membership's
 * end, as the session holds them; its title shows where asked.
 */
public class PlayerCardFragment extends Fragment {

    private static final String ARG_SHOW_TITLE = "show_title";

    public static PlayerCardFragment newInstance(boolean showTitle) {
        PlayerCardFragment fragment = new PlayerCardFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_TITLE, showTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player_card, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getBoolean gives false when the key is missing, so without newInstance the title is
        // hidden; requireArguments throws if there are no arguments at all.
        view.findViewById(R.id.tv_card_title).setVisibility(
                requireArguments().getBoolean(ARG_SHOW_TITLE) ? View.VISIBLE : View.GONE);
        // A null name becomes an empty string and trim removes the leftover space, so first "Ann"
        // with last null gives "Ann", and both null give "".
        String first = SessionPrefs.getFirstName(requireContext());
        String last = SessionPrefs.getLastName(requireContext());
        ((TextView) view.findViewById(R.id.tv_card_name)).setText(
                ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim());
        ((TextView) view.findViewById(R.id.tv_card_number)).setText(
                getString(R.string.member_number, SessionPrefs.getUserId(requireContext())));
        // The expiry row shows only when the session holds a non-empty expiry date.
        String expiry = SessionPrefs.getMembershipExpiryDate(requireContext());
        TextView valid = view.findViewById(R.id.tv_card_valid);
        valid.setVisibility(TextUtils.isEmpty(expiry) ? View.GONE : View.VISIBLE);
        // The text is formatted even while the row is hidden; the visibility set above decides
        // whether the member sees it.
        valid.setText(getString(R.string.card_valid_until, expiry));
    }
}
