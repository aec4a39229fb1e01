package app.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalmefen.connect.customlibs.recyclerviewpager.PullZoomRecyclerView;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.connect.models.ModelHomeScreenInfo;
import com.zalmefen.hcvmentertainer.R;

import analytics.ApiCallback;
import analytics.ApiRequests;
import app.adapters.HomeSectionAdapter3;
import app.data.lookup.AppHelper;
import app.data.lookup.SessionPrefs;
import app.dialog.GetawaysPrePopupDialog;
import app.listeners.HomeSectionListener;

/**
 * The home screen: the sections that HomeScreenPresenter loads, shown by HomeSectionAdapter3, and
 * the location list of LocationSelector, which opens from the location name (and by itself while
 * no location is chosen). A category tile opens its offers through the host.
 */
public class HomeFragment extends Fragment implements HomeScreenPresenter.HomeScreenCallback,
        LocationSelector.LocationChangeListener, HomeSectionListener {

    /** The travel category, which the getaways pre-popup may stand before. */
    private static final String TRAVEL = "Travel";

    private HomeScreenPresenter presenter;
    private LocationSelector locationSelector;
    private PullZoomRecyclerView sectionsView;
    private ProgressBar progressBar;
    private View locationPanel;
    private TextView locationView;
    private ModelHomeScreenInfo.ModelHomeInfoData homeInfo;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sectionsView = view.findViewById(R.id.recycler_home_sections);
        sectionsView.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressBar = view.findViewById(R.id.progress_home);
        locationPanel = view.findViewById(R.id.ll_location_selector);
        locationView = view.findViewById(R.id.tv_home_location);
        showLocationName();
        locationView.setOnClickListener(v -> locationPanel.setVisibility(
                locationPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        view.findViewById(R.id.btn_save_location).setOnClickListener(v -> {
            locationPanel.setVisibility(View.GONE);
            locationSelector.finishSelection(false);
            showLocationName();
        });
        view.findViewById(R.id.tv_home_logout).setOnClickListener(v -> logout());
        view.findViewById(R.id.tv_home_more).setOnClickListener(v -> ((HomeFragmentActivity) getActivity()).showMenu(v,
                HomeScreenPresenter.isAccessTravelEnabled(homeInfo)));

        presenter = new HomeScreenPresenter(getActivity());
        presenter.setCallback(this);
        locationSelector = new LocationSelector(getActivity(), (ProgressBar) view.findViewById(R.id.progress_locations),
                (ExpandableListView) view.findViewById(R.id.list_locations));
        locationSelector.setListener(this);
        locationSelector.scheduleReload();
        if (TextUtils.isEmpty(SessionPrefs.getLocationId(getActivity()))) {
            locationPanel.setVisibility(View.VISIBLE);
        }

        presenter.loadCheersConfig();
        presenter.loadHomeScreen();
    }

    private void showLocationName() {
        String name = SessionPrefs.getLocationName(getActivity());
        locationView.setText(TextUtils.isEmpty(name) ? getString(R.string.select_location) : name);
    }

    /** The server ends the session (the logout call), then the member is cleared on the device. */
    private void logout() {
        ApiRequests.loadBaseParams(getActivity(), new ApiCallback());
        AppHelper.logout(getActivity());
    }

    /** The access travel site, signed in with what the last home reply gave (HomeScreenPresenter). */
    public void showAccessTravel() {
        presenter.showAccessTravel(homeInfo);
    }

    @Override
    public void onHomeInfoLoaded(ModelHomeScreenInfo.ModelHomeInfoData homeInfo) {
        progressBar.setVisibility(View.GONE);
        // A failed load keeps the sections already shown.
        if (homeInfo == null || getActivity() == null) {
            return;
        }
        this.homeInfo = homeInfo;
        sectionsView.setAdapter(new HomeSectionAdapter3(getActivity(), homeInfo.getHomeSections(), this,
                sectionsView, homeInfo));
    }

    @Override
    public void onCheersRulesChanged() {
        // The rules are read from the database by the offers lists; the home sections don't show them.
    }

    @Override
    public void onLocationChanged() {
        showLocationName();
        progressBar.setVisibility(View.VISIBLE);
        presenter.loadHomeScreen();
    }

    /**
     * The travel category, while getaways are on and the home reply has a pre-popup, asks first:
     * explore its offers, or start booking (the getaways sign-in). Every other category opens at once.
     */
    @Override
    public void onCategoryClicked(String apiName) {
        final HomeFragmentActivity host = (HomeFragmentActivity) getActivity();
        if (host == null) {
            return;
        }
        if (TRAVEL.equals(apiName) && AppHelper.isGetawaysEnabled() && homeInfo != null
                && homeInfo.getGetawaysPrePopupContent() != null) {
            GetawaysPrePopupDialog dialog = new GetawaysPrePopupDialog(host, apiName, homeInfo.getGetawaysPrePopupContent());
            dialog.setListener(new GetawaysPrePopupDialog.PrePopupListener() {
                @Override
                public void onExploreOffers(String travelIdentifier) {
                    host.openCategory(travelIdentifier, homeInfo);
                }

                @Override
                public void onBackClicked() {
                }

                @Override
                public void onStartBooking() {
                    presenter.showKaligoSignIn(homeInfo);
                }
            });
            dialog.show();
        } else {
            host.openCategory(apiName, homeInfo);
        }
    }
}
