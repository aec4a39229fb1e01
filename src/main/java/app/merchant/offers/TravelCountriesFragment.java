/*
 * Lists travel countries grouped by region in an expandable list, with a group of global travel
 * ads first, and opens a country's offers or an ad on tap. newInstance puts the category and an
 * optional endpoint and enable flag into the arguments. onCreate turns the category into an id;
 * onViewCreated builds the views, posts the first load and may show KaligoAdvertDialog.
 * loadCountries calls ApiRequests; populateCountries groups and sorts into task-local collections
 * in TaskThread's onPrepare, then onDoneWithResult copies them into the shared groupNames and
 * groupedCountries that the adapter and onChildClick read. Swipe-to-refresh reloads, and
 * navigation uses the NavigationHost set in onAttach and cleared in onDetach.
 */
package app.merchant.offers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.models.ModelGlobalTravelAds;
import com.zalmefen.connect.models.ModelHomeScreenInfo;
import com.zalmefen.connect.models.ModelTravelCountriesResult;
import com.zalmefen.connect.models.ModelTravelCountry;
import com.zalmefen.connect.utils.TaskCallbacks;
import com.zalmefen.connect.utils.TaskThread;
import com.zalmefen.hcvmentertainer.AppClass;
import com.zalmefen.hcvmentertainer.R;

import analytics.ApiCallback;
import analytics.ApiRequests;

import app.adapters.TravelListAdapter;
import app.data.lookup.AppHelper;
import app.data.lookup.CategoryCache;
import app.data.lookup.SessionPrefs;
import app.dialog.KaligoAdvertDialog;
import app.dialog.KaligoWebDialog;

import app.navigation.NavigationHost;

import tracking.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TravelCountriesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener , ExpandableListView.OnChildClickListener {

    /**
     * Replaced in onCreate by the category argument, which is null if that key was never set.
     */
    private String category = "All";
    private TextView categoryTitle;
    private ImageView backButton;
    /**
     * Stays "" when no category is known; otherwise holds CategoryCache's id as a string, which
     * goes into the select_country payload.
     */
    private String categoryId = "";
    private SwipeRefreshLayout swipeRefresh;
    private NavigationHost host;
    private static String KEY_CATEGORY = "category";
    private static String KEY_KALIGO_END_POINT = "KALIGO_END_POINT";
    private static String KEY_KALIGO_IS_ENABLE = "KALIGO_IS_ENABLE";
    /**
     * Group position is an index into groupNames, and each name keys its child list in
     * groupedCountries. Both objects are created once per view and refilled in place.
     */
    private ArrayList<String> groupNames;
    private HashMap<String, List<Object>>  groupedCountries;
    private TravelListAdapter countriesAdapter ;
    private ExpandableListView countriesList1;

    public TravelCountriesFragment() {
        // Required empty public constructor
    }

    /**
     * When homeInfoData is null, the endpoint and flag keys are never set, so neither the advert
     * dialog nor the info dialog can appear.
     */
    public static TravelCountriesFragment newInstance(String category, ModelHomeScreenInfo.ModelHomeInfoData homeInfoData) {
        TravelCountriesFragment fragment = new TravelCountriesFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CATEGORY, category);
        if (homeInfoData != null) {
            args.putString(KEY_KALIGO_END_POINT, homeInfoData.getKaligoSignInApiEndpoint());
            args.putString(KEY_KALIGO_IS_ENABLE, homeInfoData.getIsKaligoTravelEnable());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = getArguments().getString(KEY_CATEGORY);
            if (category != null)
                categoryId = String.valueOf(CategoryCache.getCategoryId(category));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_travel_countries, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        groupNames = new ArrayList<>();
        groupedCountries = new HashMap<>();
        setupViews(view);
        updateCategoryTitle();
        setupBackButton();
        // Shared-element return and exit transitions are set only on API 21 and higher, where the
        // transition framework exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //use default transition for return to outlet screen
            setSharedElementReturnTransition(TransitionInflater.from(getActivity()).
                    inflateTransition(R.transition.trans_move));
            setExitTransition(TransitionInflater.from(getActivity()).
                    inflateTransition(android.R.transition.fade));

        }
        //set refreshing true on init
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                loadCountries();
            }
        });
        // Runs on each view creation, so the advert dialog can show again whenever this fragment's
        // view is rebuilt.
        showKaligoSignInIfEnabled();
    }

    private void setupViews(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_travel_tabs);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        toolbar.setTitle("");
        ((TextView)view.findViewById(R.id.tv_location)).setVisibility(View.GONE);
        categoryTitle = (TextView)view.findViewById(R.id.tv_offer_cat);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && category != null) {
            // The shared-element name comes from the category with spaces replaced, so "Hotels
            // Worldwide" becomes "anim_Hotels_Worldwide".
            categoryTitle.setTransitionName("anim_" + category.replace(" ", "_"));
        }
        countriesList1 = (ExpandableListView) view.findViewById(R.id.listview_outlets_countries);
        countriesList1.setOnChildClickListener(this);
        swipeRefresh = view.findViewById(R.id.swipe_container_countires);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.color_blue),
                ContextCompat.getColor(getActivity(),R.color.color_blue_dark),
                ContextCompat.getColor(getActivity(),R.color.color_blue_fb_dark),
                ContextCompat.getColor(getActivity(),R.color.color_blue_light));
        View footerView = getActivity().getLayoutInflater().inflate(R.layout.layout_space_offer_tab, null, false);
        // The footer is a spacer that cannot be selected (isSelectable is false) and has no
        // divider.
        countriesList1.addFooterView(footerView,null,false);
        countriesList1.setFooterDividersEnabled(false);
        countriesAdapter = new TravelListAdapter(getActivity(), category);
        countriesList1.setAdapter(countriesAdapter);
    }

    private void updateCategoryTitle() {
        if (category != null)
            categoryTitle.setText(AppHelper.getCategoryDisplayName(getActivity(), category));
    }

    /**
     * Every element is cast to ModelTravelCountry, so only region lists may be passed in, never
     * the ads list. Ordering ignores case, so "france" sorts before "Germany".
     */
    private void sortByName(List<Object> countries) {
        if (countries == null)
            return;
        Collections.sort(countries, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return ((ModelTravelCountry) lhs).getName().compareToIgnoreCase(((ModelTravelCountry) rhs).getName());
            }
        });
    }

    private void loadCountries() {
        ApiRequests.loadTravelCountries(new ApiCallback() {
            @Override
            public void requestCompleted(Object response) {
                try {
                    ModelTravelCountriesResult result = (ModelTravelCountriesResult) response;
                    // A response with no data just stops the indicator and leaves the current list
                    // as it is.
                    if (result.getData() != null) {
                        populateCountries(result.getData());
                    } else {
                        swipeRefresh.setRefreshing(false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                // On error the indicator stops and the previous list stays on screen.
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void requestStarted() {
                swipeRefresh.setRefreshing(true);
            }
        });
    }

    private void showKaligoSignInIfEnabled() {
        if (getArguments() != null) {
            String kailgoEndpoint = getArguments().getString(KEY_KALIGO_END_POINT);
            String isEnabled = getArguments().getString(KEY_KALIGO_IS_ENABLE);
            // The advert shows only when an endpoint exists and the flag is "1" or "true" in any
            // letter case.
            if (kailgoEndpoint != null && isEnabled != null && (isEnabled.equalsIgnoreCase("1") || isEnabled.equalsIgnoreCase("true"))) {
                KaligoAdvertDialog kaligoAdvertDialog = new KaligoAdvertDialog(getActivity(), null, kailgoEndpoint);
                kaligoAdvertDialog.show();
            }
        }
    }

    private void showKaligoInfoDialog() {
        if (getArguments() != null) {
            String kailgoEndpoint = getArguments().getString(KEY_KALIGO_END_POINT);
            // Unlike the advert, the info dialog needs only the endpoint, not the enable flag.
            if (kailgoEndpoint != null) {
                KaligoWebDialog kaligoWebDialog = new KaligoWebDialog(getActivity(), kailgoEndpoint);
                kaligoWebDialog.show();
            }
        }
    }

    private void openUrl (String url) {
        try {
            if (url != null && !url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;
            Intent adIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            this.startActivity(adIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void populateCountries(final ModelTravelCountriesResult.Data data) {
        TaskThread taskThread = new TaskThread(getActivity(), data, new TaskCallbacks() {
            // The grouping is built into these task-local fields, so the shared collections bound
            // to the adapter change only in onDoneWithResult.
            List<String> loclGroupNames;
            HashMap<String, List<Object>> localGroupedCountries;
            @Override
            public void onPrepare(Context context, Object object) {
                try {
                    ModelTravelCountriesResult.Data data1 = (ModelTravelCountriesResult.Data) object;
                    List<ModelTravelCountry> countries = new ArrayList<>();
                    if (data1.getCountries() != null)
                        countries.addAll(data1.getCountries());

                    loclGroupNames = new ArrayList<>();
                    localGroupedCountries = new HashMap<>();
                    // The counter always equals the index of the region just appended, so
                    // get(list) returns that new region name.
                    int list = 0;
                    for (int i = 0; i < countries.size(); i++) {
                        try {
                            // Groups keep the order in which regions first appear: regions Asia,
                            // Europe, Asia give Asia [c1, c3] and Europe [c2]. A country that
                            // throws is skipped alone.
                            if (loclGroupNames.contains(countries.get(i).getRegion())) {
                                localGroupedCountries.get(countries.get(i).getRegion()).add(countries.get(i));
                            } else {
                                List<Object> listObjects = new ArrayList<>();
                                listObjects.add(countries.get(i));
                                loclGroupNames.add(countries.get(i).getRegion());
                                localGroupedCountries.put(loclGroupNames.get(list), listObjects);
                                list++;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    //sort each countries by name
                    for (int i = 0; i < loclGroupNames.size(); i++)
                        sortByName(localGroupedCountries.get(loclGroupNames.get(i)));

                    List<Object> globalTravelAds = new ArrayList<>();
                    if (data1.getGlobalTravelAds() != null)
                        globalTravelAds.addAll(data1.getGlobalTravelAds());
                    // The "add_tag" key goes in at index 0, so the ads group is always group 0,
                    // even when it is empty, as long as nothing above has thrown.
                    loclGroupNames.add(0, "add_tag");
                    localGroupedCountries.put("add_tag", globalTravelAds);

                }catch (Exception e){
                    e.printStackTrace();
                }
                // The super call runs even after a caught exception, so onDoneWithResult can still
                // receive partly built collections.
                super.onPrepare(context, object);
            }

            @Override
            public void onDoneWithResult(Context context, Object object) {
                try {
                        // The same list and map objects are cleared and refilled, so the adapter
                        // and onChildClick both see the new data.
                        groupedCountries.clear();
                        groupNames.clear();
                        if (localGroupedCountries != null)
                            groupedCountries.putAll(localGroupedCountries);
                        if (loclGroupNames != null)
                            groupNames.addAll(loclGroupNames);
                        countriesAdapter.updateData(groupNames,groupedCountries);
                        countriesAdapter.notifyDataSetChanged();
                        swipeRefresh.setRefreshing(false);
                        //expand group by default...
                        for (int a = 0; a < countriesAdapter.getGroupCount(); a++)
                            countriesList1.expandGroup(a);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onDoneWithResult(context, object);
            }
        });
        taskThread.start();
    }

    private void setupBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // host is null when the activity is not a NavigationHost or after onDetach; the
                // resulting exception is not caught here.
                host.navigateBack();
            }
        });
    }

    @Override
    public void onDetach() {
        host = null;
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // instanceof is already false for null, so the extra null check only adds clarity.
        if (context != null && context instanceof NavigationHost)
            host = (NavigationHost) context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    @Override
    public void onRefresh() {
        loadCountries();
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
        try {
            // Maps a child position to its item through the group name; position 0 is the ads
            // group, and the other groups hold countries.
            Object item = groupedCountries.get(groupNames.get(groupPosition)).get(childPosition);
            if(item instanceof ModelTravelCountry) {
                ModelTravelCountry country = (ModelTravelCountry) item;
                OffersTabFragment targetFragment = OffersTabFragment.newInstance(category, country.getShortname(), country.getName());
                // Passes TravelCountriesScreen's class name as the third argument to showFragment,
                // with true as the last argument.
                host.showFragment(targetFragment, this, TravelCountriesScreen.class.getName(), true);
                String params = "{\"country_code\":\"" + country.getShortname() + "\",\"category_id\":\"" + categoryId + "\"}";
                AnalyticsEventJsonHandler.logEvent(getActivity(), "Travel", "select_country", params, true);
                AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getAppContext()) + " - " + category + " - " + country.getName(), "Hotels Worldwide - country select");
            } else {
                ModelGlobalTravelAds globalAds = (ModelGlobalTravelAds) item;
                if (globalAds != null) {
                    // The flag matches "1" exactly or "true" in any case, and then opens the info
                    // dialog instead of a URL.
                    if (globalAds.getIsKaligo() != null && (globalAds.getIsKaligo().equals("1") || globalAds.getIsKaligo().equalsIgnoreCase("true")))
                        showKaligoInfoDialog();
                    else {
                        // A deeplink flag of 1 opens the raw URL with no scheme fix and outside
                        // openUrl's catch, so a missing handler is caught only by the outer catch.
                        if (globalAds.getIs_deeplink() == 1) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(globalAds.getWeb_url()));
                            startActivity(intent);
                        } else {
                            openUrl(globalAds.getWeb_url());
                        }
                    }
                    // The ad click is logged only when the open step above did not throw.
                    String params = "{\"ad_id\":\"" + globalAds.getId() + "\"}";
                    AnalyticsEventJsonHandler.logEvent(getActivity(), "Travel", "select_ad", params, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false marks the click as not consumed, whatever branch ran.
        return false;
    }
}
