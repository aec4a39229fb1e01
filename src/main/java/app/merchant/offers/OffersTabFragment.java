/*
 * Shows one offer category as swipeable tabs, with a map view that can replace the list, a sliding
 * filter panel and a search box. onViewCreated binds the views, wires the listeners, builds the
 * FilterPanel and requests the tab list. The response, or any failure other than a 403, leads to
 * setupPager, which builds the adapter, connects the filter panel and selects a deeplinked tab if
 * one was given. The map lives in a child SupportMapFragment that is created on each toggle and
 * handed to the shared OffersMapController; toggling back clears and releases that controller and
 * removes the fragment. Filter changes reach the tab adapter through onFiltersChanged, and reach
 * the map as well when it is showing.
 */
package app.merchant.offers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.tabs.TabLayout;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.customviews.SlidingUpPanelLayout;
import com.zalmefen.connect.models.ModelFilterOptionsItem;
import com.zalmefen.connect.models.ModelOffersTab;
import com.zalmefen.connect.models.ModelTabsResponce;
import com.zalmefen.connect.searchs.ActivityOutletsSearch;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.hcvmentertainer.AppClass;
import com.zalmefen.hcvmentertainer.R;

import app.adapters.OffersTabsAdapter;
import app.data.lookup.ActionCallback;
import app.data.lookup.AppHelper;
import app.data.lookup.AppUtils;
import app.data.lookup.SessionPrefs;
import app.offers.map.OffersMapController;
import app.ping.FilterPanel;
import analytics.ApiCallback;
import analytics.ApiRequests;
import tracking.AnalyticsTracker;
import tracking.ScreenTracker;
import events.EventLogger;
import app.navigation.NavigationHost;
import callbacks.OffersParentCallback;

import java.util.List;

/**
 * Acts as the filter panel's change listener through onFiltersChanged and as the parent callback
 * through selectLockedOffersTab; the host activity is reached through the NavigationHost stored in
 * callback.
 */
public class OffersTabFragment extends BaseFragment implements OffersParentCallback, FilterPanel.OnFiltersChangedListener {

    /**
     * Argument key for the deeplinked tab name; two of the newInstance overloads write it, and
     * onCreate reads it into deeplinkTab.
     */
    private static String KEY_SELECTED_TAB_CATEGORY = "selected_tab_category";
    private ViewPager pager;
    private TabLayout tabLayout;
    private RelativeLayout mapContainer;
    private TextView mapToggleText, locationText, filterCountText, offerCategoryText;
    private ImageView filterButton, backButton, searchButton;
    private EditText searchEditText;
    /**
     * Host navigation callbacks; set only when the attaching context implements NavigationHost,
     * and set back to null in onDetach.
     */
    private NavigationHost callback;
    private ProgressBar pinsProgressBar, progressBar;
    private View markerIncluder;
    private SupportMapFragment mapFragment;

    /**
     * The sliding filter panel, despite the field name; created in initMapController and set to
     * null in onDetach, which is why showMap checks it before reading the filters.
     */
    private FilterPanel mapController;
    private SlidingUpPanelLayout slidingPanel;
    /**
     * Starts as "All", but onCreate overwrites it with the "category" argument whenever arguments
     * exist, so it is null if that key is missing.
     */
    private String category = "All";
    /**
     * Stays null until a tabs response with data arrives; setupPager, the page listener and the
     * tab selectors skip their work or return early while it is null.
     */
    private List<ModelOffersTab> tabs;
    private OffersTabsAdapter tabsAdapter;
    private String deeplinkTab, analyticsCategory;
    /**
     * Non-null only when a "billing_country" argument was given. In that case the map toggle stays
     * hidden, the adapter is sorted by this value, and the back button calls onBillingCountryBack.
     */
    private String billingCountry = null;
    private View filterContainer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            try {
                if (context instanceof NavigationHost) {
                    callback = (NavigationHost) context;
                }
            } catch (ClassCastException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sets the toggle to its "list" label, disables it and shows the spinner, then tries showMap
     * 700 ms later. The delayed step runs only while the fragment is still added and its activity
     * is not finishing; on KitKat and later it also needs mapContainer to be attached to the
     * window. An IllegalStateException turns the toggle back into an enabled "map" button and
     * hides the spinner. Any other exception is only printed.
     */
    private void showMapAfterDelay() {
        mapToggleText.setText(R.string.list);
        mapToggleText.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        // A Handler built with no arguments uses the looper of the calling thread; here that is
        // the UI thread, because the call comes from a click listener.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            if (mapContainer.isAttachedToWindow()) {
                                showMap();
                            }
                        } else {
                            showMap();
                        }
                    } catch (IllegalStateException ex) {
                        ex.printStackTrace();
                        mapToggleText.setText(R.string.map);
                        mapToggleText.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        },700);
    }

    /**
     * Replaces map_container with a new SupportMapFragment and asks for the map asynchronously.
     * When the map is ready, the current category and tab go to OffersMapController, the map is
     * attached together with the marker view, the pin spinner and the current filters, and the
     * container is revealed. Because each call creates a fresh fragment, toggleMapList removes the
     * old one when it returns to the list.
     */
    private void showMap() {
        FragmentManager childFManager = getChildFragmentManager();
        mapFragment = SupportMapFragment.newInstance();
        childFManager.beginTransaction().replace(R.id.map_container, mapFragment).commit();
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                // Makes sure tabs exists and covers the current page; for example, with 2 tabs and
                // current item 2 this step is skipped and the controller keeps its previous tab.
                if (tabs != null && tabs.size() > pager.getCurrentItem()) {
                    OffersMapController.getInstance(getActivity()).setCategoryAndTab(category, tabs.get(pager.getCurrentItem()));
                }
                // mapController is null after onDetach, and attachView then receives null filters.
                if (mapController != null) {
                    OffersMapController.getInstance(getActivity()).attachView(map, markerIncluder, pinsProgressBar, mapController.getFilters());
                } else {
                    OffersMapController.getInstance(getActivity()).attachView(map, markerIncluder, pinsProgressBar, null);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    // Handle the reveal animation for Android Lollipop and above.
                    View rootView = (View) mapContainer.getParent();
                    // The reveal starts at the centre of the parent view and grows to the larger
                    // of its two sides. For a 1080 x 1920 parent that gives the centre (540, 960)
                    // and a radius of 1920, which is more than the roughly 1101 px distance from
                    // the centre to a corner, so the circle covers the whole view.
                    int cx = rootView.getWidth() / 2;
                    int cy = rootView.getHeight() / 2;
                    int finalRadius = Math.max(rootView.getWidth(), rootView.getHeight());
                    Animator anim = ViewAnimationUtils.createCircularReveal(mapContainer, cx, cy, 0, finalRadius);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // The toggle is enabled again only after the reveal ends, so a second
                            // tap cannot start the opposite transition while this one is still
                            // running; the pager is hidden only once the map covers it.
                            mapToggleText.setEnabled(true);
                            pager.setVisibility(View.GONE);
                        }
                    });
                    // The container is made visible before the animator starts, so the circle
                    // grows over a view that is already laid out.
                    mapContainer.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    anim.setDuration(1000).start();

                } else {
                    // For Android versions prior to Lollipop, reveal animation isn't supported.
                    mapContainer.setVisibility(View.VISIBLE);
                    pager.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    mapToggleText.setEnabled(true);
                }
            }
        });
    }

    /**
     * Requests the tab list for the current category. requestStarted hides the toggle and shows
     * the spinner. On success the response goes to handleTabsResponse, but only while the fragment
     * is still attached. On error, a 403 status logs the user out; every other error still runs
     * setupPager with whatever tabs holds, which is null on the first load, so the tab strip and
     * the filter panel are still set up. super.requestEndedWithError runs in every error case that
     * reaches it.
     */
    private void loadTabs() {
        ApiRequests.loadTabs(getActivity(), category, new ApiCallback() {
            @Override
            public void requestCompleted(Object responce) {
                if (getActivity() == null || getActivity().isFinishing() || !isAdded())
                    return;
                ModelTabsResponce tabsApiResponce = (ModelTabsResponce) responce;
                handleTabsResponse(tabsApiResponce);
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                try{
                    // Only a 403 with a network response leads to logout; a null error, or one
                    // with no network response, goes to setupPager instead.
                    if(error != null && error.networkResponse != null && error.networkResponse.statusCode == 403){
                        AppHelper.logout(getActivity());
                    } else {
                        setupPager();
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
                super.requestEndedWithError(error);
            }

            @Override
            public void requestStarted() {
                // The toggle is shown again only in handleTabsResponse, when tabs arrived and no
                // billing country is set.
                mapToggleText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Uses the visibility of mapContainer as the current mode: GONE means the list is showing, so
     * the map is started; otherwise the map is torn down. Teardown sets the toggle to "map" and
     * disables it, hides the markers and the pin spinner, clears and then releases the shared
     * controller, and reveals the pager. The map fragment is removed only after the reveal ends,
     * or at once on versions without the animation.
     */
    private void toggleMapList() {
        if (mapContainer.getVisibility() == View.GONE) {
            showMapAfterDelay();
            AnalyticsEventJsonHandler.logEvent(getActivity(), "Offers", "select_map", true, analyticsCategory);
        } else {
            AnalyticsEventJsonHandler.logEvent(getActivity(), "Offers", "select_list", true, analyticsCategory);
            mapToggleText.setText(R.string.map);
            mapToggleText.setEnabled(false);
            markerIncluder.setVisibility(View.GONE);
            pinsProgressBar.setVisibility(View.GONE);
            OffersMapController.getInstance(getActivity()).clearMap();
            OffersMapController.getInstance(getActivity()).release();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Handle the reveal animation for Android Lollipop and above.
                View rootView = (View) pager.getParent();
                int cx = rootView.getWidth() / 2;
                int cy = rootView.getHeight() / 2;
                int finalRadius = Math.max(rootView.getWidth(), rootView.getHeight());
                // Uses the same centre and radius arithmetic as showMap, but grows over the pager
                // with the animator's default duration.
                Animator anim = ViewAnimationUtils.createCircularReveal(pager, cx, cy, 0, finalRadius);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mapToggleText.setEnabled(true);
                        // The toggle is enabled again and the child fragment removed in the same
                        // end callback, so the next tap always finds the list state complete and
                        // creates a new map fragment.
                        removeMapFragment();
                        super.onAnimationEnd(animation);
                    }
                });
                mapContainer.setVisibility(View.GONE);
                pager.setVisibility(View.VISIBLE);
                anim.start();
            } else {
                // For Android versions prior to Lollipop, reveal animation isn't supported.
                mapContainer.setVisibility(View.GONE);
                pager.setVisibility(View.VISIBLE);
                mapToggleText.setEnabled(true);
                removeMapFragment();
            }

        }
    }


    /**
     * A null response, or one with no data or no tabs, leaves tabs as it was but still calls
     * setupPager. The toggle comes back only outside billing-country mode, in line with
     * showLocationTitle, which hides it in that mode. The spinner is hidden only in the branch
     * with valid data.
     */
    private void handleTabsResponse(ModelTabsResponce tabsApiResponce) {
        Logger.logNotice(" handleTabsApiResponce ");
        if (tabsApiResponce != null && tabsApiResponce.getData() != null && tabsApiResponce.getData().getTabs() != null) {
            if (billingCountry == null)
                mapToggleText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            tabs = tabsApiResponce.getData().getTabs();
        }
        setupPager();
    }

    /**
     * Builds the fragment with only a category; onCreate reads it back under the "category" key.
     */
    public static OffersTabFragment newInstance(String category) {
        OffersTabFragment fragment = new OffersTabFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds a deeplink tab name, which selectDeeplinkTab matches against the loaded tabs at the end
     * of setupPager.
     */
    public static OffersTabFragment newInstance(String category, String deeplinkTab) {
        OffersTabFragment fragment = new OffersTabFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        args.putString(KEY_SELECTED_TAB_CATEGORY, deeplinkTab);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Billing-country variant. The country name is not copied to a field; showLocationTitle reads
     * it straight from the arguments.
     */
    public static OffersTabFragment newInstance(String category, String billingCountry, String country_name) {
        OffersTabFragment fragment = new OffersTabFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        args.putString("billing_country", billingCountry);
        args.putString("billing_country_name", country_name);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Combines a deeplink tab with billing-country mode; it sets the same keys as the two
     * overloads above.
     */
    public static OffersTabFragment newInstance(String category, String deeplinkTab, String billingCountry, String country_name) {
        OffersTabFragment fragment = new OffersTabFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        args.putString("billing_country", billingCountry);
        args.putString(KEY_SELECTED_TAB_CATEGORY, deeplinkTab);
        args.putString("billing_country_name", country_name);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Any exception from the remove transaction is printed and ignored, so this call never stops
     * the toggle from finishing.
     */
    private void removeMapFragment() {
        try {
            getChildFragmentManager().beginTransaction().remove(mapFragment).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = getArguments().getString("category");
            if (category != null)
                analyticsCategory = AppHelper.getAnalyticsCategoryName(category);
            if (getArguments().containsKey(KEY_SELECTED_TAB_CATEGORY))
                deeplinkTab = getArguments().getString(KEY_SELECTED_TAB_CATEGORY);
            if (getArguments() != null && getArguments().containsKey("billing_country"))
                billingCountry = getArguments().getString("billing_country");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_container_offers_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        showLocationTitle();
        setClickListeners();
        setupSearchEditor();
        setupSearchButton();
        setupPageListener();
        initMapController(view);
        loadTabs();
        prepareOutletsList();
    }

    /**
     * The filter button hides the keyboard, tells the host, expands the sliding panel and logs the
     * tap. The back button picks the host's back action by whether a billing country is set.
     */
    private void setClickListeners() {
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.hideKeyboardFromContext(getContext());
                callback.onFilterOpened();
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                AnalyticsEventJsonHandler.logEvent(getActivity(), "Offers", "select_filter", true, analyticsCategory);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.hideKeyboardFromContext(getContext());
                if (billingCountry == null) {
                    callback.onOffersBack();
                } else callback.onBillingCountryBack();

                AnalyticsEventJsonHandler.logEvent(getActivity(), "Offers", "select_back", true, analyticsCategory);
            }
        });
        mapToggleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks Google Play services before showing the map. getErrorDialog returns null
                // when the services are available, so only a null dialog lets the toggle go ahead;
                // otherwise the dialog is shown with request code 10 and the view stays as it is.
                int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
                Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), status, 10);
                if (dialog != null) {
                    dialog.show();
                } else {
                    toggleMapList();
                }
            }
        });

    }

    private void setupSearchButton() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
    }

    /**
     * Goes through the TabLayout's first child, the strip of tab views, and every child of each
     * tab, and sets a monospace typeface on each TextView it finds. It has to run after
     * setupWithViewPager, because the tab views exist only from then on. A layout that does not
     * have this shape throws, and the exception is printed and ignored.
     */
    private void applyTabTypeface() {
        try {
            ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
            int tabsCount = vg.getChildCount();
            for (int j = 0; j < tabsCount; j++) {
                ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                int tabChildsCount = vgTab.getChildCount();
                for (int i = 0; i < tabChildsCount; i++) {
                    View tabViewChild = vgTab.getChildAt(i);
                    if (tabViewChild instanceof TextView) {
                        ((TextView) tabViewChild).setTypeface(Typeface.MONOSPACE);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the filter panel and lets it bind its views from this fragment's layout; setupPager
     * wires its listeners later.
     */
    private void initMapController(View view) {
        mapController = new FilterPanel(getActivity());
        mapController.initViews(view);
    }

    /**
     * Each call builds a new adapter from the current tabs, which may be null. The adapter gets a
     * sort key only in billing-country mode and always gets the category as its keyword. The
     * filter panel is wired up and told to load its filters only when both the panel and the
     * category exist. The deeplink is resolved last, because it needs both the tabs and the
     * adapter in place.
     */
    private void setupPager() {
        tabsAdapter = new OffersTabsAdapter(getChildFragmentManager(), tabs);
        if (billingCountry != null)
            tabsAdapter.setSortKey(billingCountry);
        tabsAdapter.setKeyword(category);
        pager.setAdapter(tabsAdapter);
        tabLayout.setupWithViewPager(pager);
        tabLayout.setVisibility(View.VISIBLE);
        applyTabTypeface();
        if (mapController != null && category != null) {
            mapController.setFiltersChangedListener(this);
            mapController.setupListeners(slidingPanel);
            mapController.setFilterCallback(callback);
            mapController.setCategory(category);
            // The filter options are stored afresh (the bundled file, else the server); the panel
            // lists the category's options once they are in.
            mapController.loadFilters(true);
        }
        if (tabs != null) {
            // The off-screen limit equals the tab count, so every tab page stays alive; for
            // example, 5 tabs give a limit of 5.
            pager.setOffscreenPageLimit(tabs.size());
            // Tab mode depends on the tab count: 3 tabs fit as fixed tabs, while 4 or more scroll.
            if (tabs.size() < 4) {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            } else {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
            if (tabs.size() > 0) {

                // Setting the adapter shows page 0 without a selection change, so the screen and
                // the first tab are logged here directly.
                EventLogger.logScreen("OFFERS", null, null);
                ScreenTracker.trackScreen("OFFERS");
                trackTabSelected(0);
            }
        }
        selectDeeplinkTab(deeplinkTab);
    }

    /**
     * Looks up every view and hides the tab strip until setupPager shows it. The toolbar becomes
     * the support action bar, which needs an AppCompatActivity host. The transition name replaces
     * only the spaces in the category, so "Food and Drink" becomes "anim_Food_and_Drink".
     */
    private void bindViews(View view) {
        pager = (ViewPager) view.findViewById(R.id.pager_offers_tabs);
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout_offers_tabs);
        tabLayout.setVisibility(View.GONE);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_offers_tabs);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setTitle("");
        locationText = (TextView) view.findViewById(R.id.tv_location);
        offerCategoryText = (TextView) view.findViewById(R.id.tv_offer_cat);
        slidingPanel = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout_offers_tab);
        filterButton = (ImageView) view.findViewById(R.id.iv_filter_alloffers);
        searchEditText = (EditText) view.findViewById(R.id.et_alloffers_search);
        searchButton = (ImageView) view.findViewById(R.id.iv_search);
        filterCountText = (TextView) view.findViewById(R.id.tv_filter_counts);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && category != null){
            offerCategoryText.setTransitionName("anim_"+category.replace(" ","_"));
        }
        mapContainer = (RelativeLayout) view.findViewById(R.id.map_container);
        mapToggleText = (TextView) view.findViewById(R.id.tv_map);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_loading_map);
        pinsProgressBar = (ProgressBar) view.findViewById(R.id.progressBar_loading_pins);
        markerIncluder = view.findViewById(R.id.marker_includer);
        filterContainer = view.findViewById(R.id.rl_filter_container);

        // The condition holds only on API 17 and 18, because it requires a version above 16 that
        // also equals 17 or 18; on those two the tab strip is forced to left-to-right.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN
                && (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * Fills the title row. The location name from the session is used first, and a
     * "billing_country_name" argument then overwrites it; both are formatted as the "in" string, a
     * space, and the name. In billing-country mode the map toggle is hidden.
     */
    private void showLocationTitle() {
        if (SessionPrefs.getLocationName(getActivity()) != null) {
            locationText.setText(String.format("%s %s", getResources().getString(R.string.in), SessionPrefs.getLocationName(getActivity())));
        }
        if (category != null) {
            offerCategoryText.setText(AppHelper.getCategoryDisplayName(getActivity(), category));
        }
        if (getArguments() != null && getArguments().containsKey("billing_country_name")
                && getArguments().getString("billing_country_name") != null) {
            locationText.setText(String.format("%s %s", getResources().getString(R.string.in), getArguments().getString("billing_country_name")));
        }
        if (billingCountry != null) {
            mapToggleText.setVisibility(View.GONE);
        }
    }

    /**
     * Only the keyboard's search action opens search, and returning true consumes it; every other
     * action falls through to the default handling.
     */
    private void setupSearchEditor() {
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    openSearch();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * When the map is visible, a newly selected page pushes its tab to the map controller; the
     * selection is tracked in either mode.
     */
    private void setupPageListener() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (mapContainer.getVisibility() == View.VISIBLE && tabs != null && tabs.size() > position) {
                    OffersMapController.getInstance(getActivity()).setOffersTab(tabs.get(position));
                }
                trackTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }

    /**
     * Shows the prompt dialog stored under the "outlets_list" key; both callbacks are empty, so
     * the outcome has no effect here.
     */
    private void prepareOutletsList() {
        AppUtils.showPromptDialog(getActivity(), "outlets_list", new ActionCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onClose() {

            }
        });
    }


    /**
     * Opens outlet search with the category, the trimmed query and the filter container view, then
     * clears the field and its focus so the box is empty when the user comes back. The tracked
     * label joins location, category and "search"; location "Harbour" and category "Food" give
     * "Harbour - Food - search", and a null location is joined as the text "null".
     */
    private void openSearch() {
        ActivityOutletsSearch.open(getActivity(), category, searchEditText.getText().toString().trim(), filterContainer);
        searchEditText.setText("");
        searchEditText.clearFocus();
        AnalyticsEventJsonHandler.logEvent(getActivity(), "Offers", "click_search", true, analyticsCategory);
        AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getInstance()) + " - " + category + " - search", "category_search");
    }

    /**
     * Returns at once when tabs is null or the index is past its end. A visible map switches the
     * screen name to "Offers Map", adds " - map" to the label and appends " map" to the event
     * category. Section types 1 to 7 each have a fixed label and event name; any other type, such
     * as 8, uses the "buy more" label with "select_" followed by the tab name. For example,
     * section 4 in map mode logs "<location> - <category> - monthly - map" under "merchant lists
     * map".
     */
    public void trackTabSelected(int index) {
        if (tabs == null || tabs.size() <= index)
            return;
        try {
            String screenName = "Offers List";
            String eventCategory = "merchant lists";
            String analyticsCategorySuffix = "";
            if (mapContainer.getVisibility() == View.VISIBLE) {
                screenName = "Offers Map";
                analyticsCategorySuffix = " - map";
                eventCategory = eventCategory + " map";
            }

            ModelOffersTab tab = tabs.get(index);

            if (tab.getSection_type() == 1) {
                AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getInstance()) + " - " + category + " - all offers" + analyticsCategorySuffix, eventCategory);
                AnalyticsEventJsonHandler.logEvent(getActivity(), screenName, "select_your_offers", true, analyticsCategory);
            } else if (tab.getSection_type() == 4) {
                AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getInstance()) + " - " + category + " - monthly" + analyticsCategorySuffix, eventCategory);
                AnalyticsEventJsonHandler.logEvent(getActivity(), screenName, "select_monthly", true, analyticsCategory);
            } else if (tab.getSection_type() == 5) {
                AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getInstance()) + " - " + category + " - new" + analyticsCategorySuffix, eventCategory);
                AnalyticsEventJsonHandler.logEvent(getActivity(), screenName, "select_new", true, analyticsCategory);
            } else if (tab.getSection_type() == 6) {
                AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getInstance()) + " - " + category + " -  more_africa" + analyticsCategorySuffix, eventCategory);
                AnalyticsEventJsonHandler.logEvent(getActivity(), screenName, "select_more_sa", true, analyticsCategory);
            } else if (tab.getSection_type() == 3) {
                AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getInstance()) + " - " + category + " - cheers" + analyticsCategorySuffix, eventCategory);
                AnalyticsEventJsonHandler.logEvent(getActivity(), screenName, "select_cheers", true, analyticsCategory);
            } else if (tab.getSection_type() == 2) {
                AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getInstance()) + " - " + category + " - delivery" + analyticsCategorySuffix, eventCategory);
                AnalyticsEventJsonHandler.logEvent(getActivity(), screenName, "select_delivery_offers", true, analyticsCategory);
            } else if (tab.getSection_type() == 7) {
                AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getInstance()) + " - " + category + " - locked" + analyticsCategorySuffix, eventCategory);
                AnalyticsEventJsonHandler.logEvent(getActivity(), screenName, "select_locked_offers", true, analyticsCategory);
            } else {
                AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getInstance()) + " - " + category + " - buy more" + analyticsCategorySuffix, eventCategory);
                AnalyticsEventJsonHandler.logEvent(getActivity(), screenName, "select_" + tab.getName(), true, analyticsCategory);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Ignores the call before the adapter exists or when the index is out of range; with 3 pages,
     * index 3 does nothing.
     */
    public void selectTabIndex(int index) {
        if (pager != null && tabsAdapter != null && tabsAdapter.getCount() > index) {
            pager.setCurrentItem(index);
        }
    }

    /**
     * Compares the deeplink name, ignoring case, with string resources and maps it either to a
     * section type or to a "tid" value; the first tab that matches is selected. A name that
     * matches no resource is compared with each tab's "tid" parameter directly. If nothing
     * matches, the pager stays where it is.
     */
    public void selectDeeplinkTab(String deeplinkTab) {
        if (tabs == null || deeplinkTab == null)
            return;
        int section_type = -1;
        String tid = null;
        if (deeplinkTab.equalsIgnoreCase(getResources().getString(R.string.alloffers_deeplink))) {
            section_type = 1;
        } else if (deeplinkTab.equalsIgnoreCase(getResources().getString(R.string.deliveryoffers_deeplink))) {
            section_type = 2;
        } else if (deeplinkTab.equalsIgnoreCase(getResources().getString(R.string.monthlyoffers_deeplink))) {
            section_type = 4;
        } else if (deeplinkTab.equalsIgnoreCase(getResources().getString(R.string.offer_type_monthly_deeplink))) {
            // The matched resource text becomes the value compared with each tab's "tid"
            // parameter.
            tid = getResources().getString(R.string.offer_type_monthly_deeplink);
        }else if (deeplinkTab.equalsIgnoreCase(getResources().getString(R.string.offer_type_delivery_deeplink))) {
            tid = getResources().getString(R.string.offer_type_delivery_deeplink);
        }else if (deeplinkTab.equalsIgnoreCase(getResources().getString(R.string.offer_type_takeaway_deeplink))) {
            tid = getResources().getString(R.string.offer_type_takeaway_deeplink);
        }else if (deeplinkTab.equalsIgnoreCase(getResources().getString(R.string.offer_type_cheers_deeplink))) {
            tid = getResources().getString(R.string.offer_type_cheers_deeplink);
        } else if (deeplinkTab.equalsIgnoreCase(getResources().getString(R.string.newoffers_deeplink))) {
            section_type = 5;
        } else if (deeplinkTab.equalsIgnoreCase(getResources().getString(R.string.moresa_deeplink))) {
            // The "more" deeplink picks section 6 only when the stored flag equals "true".
            // Otherwise section_type stays -1 and tid stays null, so the raw name is compared with
            // each tab's "tid".
            if (SessionPrefs.getStoredString(getActivity(), "is_user_has_sa_offers") != null
                    && SessionPrefs.getStoredString(getActivity(), "is_user_has_sa_offers").equals("true"))
                section_type = 6;
        } else if (deeplinkTab.equalsIgnoreCase(getResources().getString(R.string.buymore_deeplink))) {
            section_type = 7;
        } else if (deeplinkTab.equalsIgnoreCase(getResources().getString(R.string.hotals_deeplink))) {
            section_type = 8;
        } else if (deeplinkTab.equalsIgnoreCase(getResources().getString(R.string.cheersoffers_deeplink))) {
            section_type = 3;
        }
        if(section_type != -1) {
            for (int i = 0; i < tabs.size(); i++) {
                ModelOffersTab tab = tabs.get(i);
                if (tab.getSection_type() == section_type) {
                    pager.setCurrentItem(i);
                    return;
                }
            }
        } else {
            if(tid != null){
                for (int i = 0; i < tabs.size(); i++) {
                    ModelOffersTab tab = tabs.get(i);
                    if (tab.getParams().get("tid").equalsIgnoreCase(tid)) {
                        pager.setCurrentItem(i);
                        return;
                    }
                }
            } else {
                for (int i = 0; i < tabs.size(); i++) {
                    ModelOffersTab tab = tabs.get(i);
                    if (tab.getParams().get("tid").equalsIgnoreCase(deeplinkTab)) {
                        pager.setCurrentItem(i);
                        return;
                    }
                }
            }
        }

    }


    @Override
    public void selectLockedOffersTab() {
        if (tabs == null)
            return;
        int section_type = 7;
        for (int i = 0; i < tabs.size(); i++) {
            ModelOffersTab tab = tabs.get(i);
            if (tab.getSection_type() == section_type) {
                pager.setCurrentItem(i);
                return;
            }
        }

    }

    @Override
    public void onFiltersChanged(List<ModelFilterOptionsItem> actionFilters) {
        if (actionFilters != null) {
            if (actionFilters.size() == 0) {
                filterCountText.setVisibility(View.GONE);
            } else {
                filterCountText.setVisibility(View.VISIBLE);
            }
            filterCountText.setText(String.valueOf(actionFilters.size()));
            if (tabsAdapter != null) {
                tabsAdapter.applyFilters(actionFilters);
            }
            if (mapContainer.getVisibility() == View.VISIBLE) {
                OffersMapController.getInstance(getActivity()).setFilterOptions(actionFilters);
            }
        } else {
            filterCountText.setText("");
            filterCountText.setVisibility(View.GONE);
            if (tabsAdapter != null) {
                tabsAdapter.applyFilters(null);
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null && activity instanceof NavigationHost) {
            callback = (NavigationHost) activity;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }


    @Override
    public void onDestroyView() {
        OffersMapController.getInstance(getActivity()).clearMap();
        OffersMapController.getInstance(getActivity()).release();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        mapController = null;
        callback = null;
        super.onDetach();
    }
}
