/*
 * Shows a paged, pull-to-refresh list of featured merchants and outlets for one offers tab and
 * category, plus an empty-state panel chosen by the tab's section type when nothing is loaded.
 * onCreate reads the arguments packed by newInstance, and onViewCreated binds the views, attaches
 * an endless-scroll listener and registers the outlets broadcast receiver. Each page is fetched by
 * loadOutlets, whose callback passes results to handleOutletsResult; that method appends them,
 * advances offset, refreshes the adapter and then marks favourites through a TaskThread that
 * redraws the visible rows. Pull to refresh, the outlets broadcast and new filter options all
 * cancel requests tagged with the tab's section type, then call reload, which clears the list and
 * starts again from offset 0.
 */
package app.merchant.offers;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.customviews.EndlessScrollListener;
import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.models.ModelCheersRule;
import com.zalmefen.connect.models.ModelDeliveryRule;
import com.zalmefen.connect.models.ModelFavouriteInfo;
import com.zalmefen.connect.models.ModelFilterOptionsItem;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelNoOutletsMessage;
import com.zalmefen.connect.models.ModelOffersTab;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.models.ModelOutletsApiResult;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.connect.utils.RecyclerItemClickListener;
import com.zalmefen.connect.utils.TaskCallbacks;
import com.zalmefen.connect.utils.TaskThread;
import com.zalmefen.hcvmentertainer.AppClass;
import com.zalmefen.hcvmentertainer.R;

import app.adapters.MerchantListAdapter3;
import app.data.lookup.AppHelper;
import app.data.lookup.SessionPrefs;
import app.data.lookup.AppUtils;
import config.AppFlags;

import analytics.ApiCallback;
import analytics.ApiClient;
import analytics.ApiRequests;

import callbacks.OffersParentCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AllOffersFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * onCreate replaces this default with the "category" argument whenever arguments exist, even
     * when that argument is null; categoryAnalytics is derived only when the value is non-null.
     */
    private String category = "All";
    /**
     * Sent with every page request. A page that returns fewer outlets than this sets allLoaded;
     * for example, 13 outlets against a page size of 20 ends paging.
     */
    private int pageSize = 20;
    /**
     * Counts the outlets received since the last reload and is sent as the next request's offset.
     * Featured merchants do not add to it, so two pages of 20 give 40.
     */
    private int offset = 0;
    /**
     * Set in requestStarted and cleared on success or error; with allLoaded it stops onLoadMore
     * from starting a second page request while one is still pending.
     */
    private boolean loading;
    private boolean allLoaded = false;
    private String categoryAnalytics = "";
    private String billingCountry;
    private String userId;
    private ModelOffersTab offersTab;
    /**
     * Taken from each response that has data and read by updateEmptyState to decide on the
     * buy-product panel; reload does not clear it.
     */
    private ModelNoOutletsMessage noOutletsMessage = null;
    /**
     * A mixed list: ModelMerchant entries for featured merchants at the head, then ModelOutletItem
     * entries. The adapter, the click handler and the favourites pass all index into this same
     * list, so their positions must match.
     */
    private List<Object> items;
    private List<ModelFilterOptionsItem> filterOptions;
    private MerchantListAdapter3 adapter;
    private RecyclerView recyclerView;
    private View noMoreOffersView;
    private View noOutletView;
    private View lockedOffersView;
    private View cheersView;
    private View deliveryView;
    private RadioGroup cheersRadioGroup;
    private TextView cheersErrorView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Both rules come from the first matching stored row in updateEmptyState, and onClick reads
     * them later when a panel button is tapped.
     */
    private ModelCheersRule cheersRule;
    private ModelDeliveryRule deliveryRule;

    /**
     * The framework recreates fragments through this no-argument constructor, so all state has to
     * arrive through the arguments Bundle that newInstance builds.
     */
    public AllOffersFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the field defaults above stay in place and offersTab and
        // billingCountry remain null.
        if (getArguments() != null) {
            category = getArguments().getString("category");
            if (category != null) {
                categoryAnalytics = AppHelper.getAnalyticsCategoryName(category);
            }
            // Without this key offersTab stays null, and a null tab skips request cancellation and
            // every section-specific empty state.
            if (getArguments().containsKey("offers_tab")) {
                offersTab = (ModelOffersTab) getArguments().getSerializable("offers_tab");
            }
            billingCountry = getArguments().getString("billing_country");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_offers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // New lists are made each time the view is created, so a recreated view starts with
        // nothing loaded. filterOptions stays empty until setFilterOptions supplies a list.
        items = new ArrayList<>();
        filterOptions = new ArrayList<ModelFilterOptionsItem>();
        // bindViews must run before setupScrollListener, because the scroll listener reads the
        // layout manager that bindViews installs.
        bindViews(view);
        setupScrollListener();
        // Registered here and unregistered in onDestroyView, so the receiver lives only as long
        // as the view.
        registerOutletsReceiver();
    }

    @Override
    public void onDestroyView() {
        unregisterOutletsReceiver();
        super.onDestroyView();
    }

    /**
     * Any broadcast with the outlets action, including the one onClick sends after cheers are
     * accepted, cancels this tab's pending requests and refreshes the list. When the device is
     * offline, onRefresh only stops the spinner.
     */
    BroadcastReceiver outletsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (offersTab != null) {
                ApiClient.cancelAllRequests("" + offersTab.getSection_type());
            }
            onRefresh();
        }
    };

    /**
     * Any exception raised here is printed and swallowed, so view creation continues even when
     * registration fails.
     */
    private void registerOutletsReceiver() {
        try {
            getActivity().registerReceiver(outletsReceiver, new IntentFilter("com.zalmefen.hcvmentertainer.outlets"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unregistering a receiver that was never registered throws; the catch lets onDestroyView
     * still reach super.
     */
    private void unregisterOutletsReceiver() {
        try {
            getActivity().unregisterReceiver(outletsReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The new filters are sent with every later request, and when they are non-empty they suppress
     * the cheers, delivery and buy-product panels. swipeRefresh is dereferenced directly, so this
     * needs a bound view; the reload is posted to run as a later message on that view's thread.
     */
    public void setFilterOptions(List<ModelFilterOptionsItem> filterOptions) {
        this.filterOptions = filterOptions;

        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                if (offersTab != null) {
                    ApiClient.cancelAllRequests("" + offersTab.getSection_type());
                }
                reload();
            }
        });
    }

    private void setupScrollListener() {
        LinearLayoutManager layoutManager = (LinearLayoutManager)
                recyclerView.getLayoutManager();
        // EndlessScrollListener decides when the end of the list is near. This override only adds
        // the loading and allLoaded guards before requesting the next page at the current offset.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                if (!loading && !allLoaded) {
                    // The loading flag is not set here; it is set only when the callback's
                    // requestStarted runs.
                    loadOutlets();
                    startLoadingMore();
                }
                super.onLoadMore();
            }
        });
    }

    /**
     * Hides all five empty-state panels. updateEmptyState calls this whenever the list holds at
     * least one item.
     */
    private void hideIncluders() {
        noMoreOffersView.setVisibility(View.GONE);
        cheersView.setVisibility(View.GONE);
        deliveryView.setVisibility(View.GONE);
        lockedOffersView.setVisibility(View.GONE);
        noOutletView.setVisibility(View.GONE);
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_outlets);
        noMoreOffersView = view.findViewById(R.id.includer_no_more_offers);
        noOutletView = view.findViewById(R.id.includer_buy_product_no_outlet);
        lockedOffersView = view.findViewById(R.id.includer_no_locked_offers);
        cheersView = view.findViewById(R.id.includer_cheers_outlets);
        deliveryView = view.findViewById(R.id.includer_delivery_outlets);
        // set a LinearLayoutManager with vertical orientation
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts empty. refreshAdapter and reload later hand it the shared items list.
        adapter = new MerchantListAdapter3(getActivity());
        recyclerView.setAdapter(adapter);
        setupItemClickListener();
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id
                .swipe_container_outlets);
        // This fragment handles the pull gesture through onRefresh.
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setSoundEffectsEnabled(true);
        swipeRefresh.setColorSchemeResources(R.color.color_orange,
                R.color.color_green,
                R.color.color_blue, R.color.color_red);
    }

    /**
     * Opens details for the tapped item and logs an analytics event. Any exception, including a
     * position past the end of items, is caught and printed, so such taps do nothing.
     */
    private void setupItemClickListener() {
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                new RecyclerItemClickListener.ItemClickCallback() {
                    @Override
                    public void onItemClick(View view, int position, RecyclerView parent) {
                        try {
                            // Tapping an outlet row opens outlet details and logs select_merchant
                            // with the merchant and outlet ids.
                            if (items.get(position) instanceof ModelOutletItem) {
                                ActivityMerchentDetailContainer.openOutletDetails(getActivity(), (ModelOutletItem) items.get(position), category,
                                        offersTab);
                                JSONObject data = new JSONObject();
                                ModelOutletItem item = (ModelOutletItem) items.get(position);
                                data.put("merchant_id", "" + item.getMerchant().getId());
                                data.put("outlet_id", "" + item.getId());
                                data.put("category", category);
                                // country_code is attached only when the fragment was created with
                                // a billing country.
                                if (billingCountry != null)
                                    data.put("country_code", billingCountry);
                                AnalyticsEventJsonHandler.logEvent(getActivity(),
                                        "Offers List", "select_merchant"
                                        , data
                                        , true, categoryAnalytics, item.getMerchantCategoriesAnalytics());
                            } else if (items.get(position) instanceof ModelMerchant) {
                                // Tapping a featured merchant opens merchant details and logs
                                // select_dr_merchant, passing the merchant's category list in
                                // place of an outlet id.
                                ActivityMerchentDetailContainer.openMerchantDetails(getActivity(), (ModelMerchant) items.get(position), category,
                                        offersTab);

                                JSONObject data = new JSONObject();
                                ModelMerchant merchant = (ModelMerchant) items.get(position);
                                data.put("merchant_id", "" + merchant.getId());
                                data.put("category", category);
                                data.put("categories", merchant.getCategories());
                                if (billingCountry != null)
                                    data.put("country_code", billingCountry);
                                AnalyticsEventJsonHandler.logEvent(getActivity(),
                                        "Offers List", "select_dr_merchant"
                                        , data
                                        , true, categoryAnalytics, merchant.getCategoriesAnalytics());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }));
    }

    /**
     * Stores the three values under the keys that onCreate reads back. A null offersTab is still
     * stored, so containsKey is true and onCreate sets offersTab from the stored null.
     */
    public static AllOffersFragment newInstance(String category, ModelOffersTab offersTab, String billingCountry) {
        AllOffersFragment fragment = new AllOffersFragment();
        Bundle b = new Bundle();
        b.putString("category", category);
        b.putSerializable("offers_tab", offersTab);
        b.putString("billing_country", billingCountry);
        fragment.setArguments(b);
        return fragment;
    }

    private void loadOutlets() {
        // Requests one page of pageSize items, starting at offset, for this tab, category, country
        // and filter set.
        ApiRequests.loadOffersTab(getActivity(), offersTab, category, billingCountry,
                filterOptions,
                pageSize, offset
                , new ApiCallback() {
                    @Override
                    public void requestCompleted(Object response) {
                        // Only a ModelOutletsApiResult reaches handleOutletsResult. Any other
                        // response only clears loading and hides the footer, which leaves the pull
                        // spinner as it was.
                        if (response instanceof ModelOutletsApiResult) {
                            ModelOutletsApiResult apiResult = (ModelOutletsApiResult) response;
                            handleOutletsResult(apiResult);
                        }
                        loading = false;
                        stopLoadingMore();
                        super.requestCompleted(response);
                    }

                    @Override
                    public void requestEndedWithError(VolleyError error) {
                        loading = false;
                        stopRefreshing();
                        stopLoadingMore();
                        try {
                            // A 403 response logs the user out instead of showing an empty state.
                            // Any other failure, including one with no network response, goes to
                            // updateEmptyState, so an empty list still gets a panel.
                            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 403) {
                                if (getActivity() != null) {
                                    AppHelper.logout(getActivity());

                                }
                            } else
                                updateEmptyState();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        super.requestEndedWithError(error);
                    }

                    @Override
                    public void requestStarted() {
                        super.requestStarted();
                        loading = true;
                    }
                });
        // The panels are hidden as soon as the request is issued, so an old empty state does not
        // stay on screen while the new page loads.
        noMoreOffersView.setVisibility(View.GONE);
        cheersView.setVisibility(View.GONE);
        deliveryView.setVisibility(View.GONE);
        lockedOffersView.setVisibility(View.GONE);
        noOutletView.setVisibility(View.GONE);
    }

    private void handleOutletsResult(ModelOutletsApiResult response) {
        // The pull spinner stops for every result, including a null response or one without data.
        stopRefreshing();
        if (response != null) {
            if (response.getData() != null) {
                // Overwritten on every response with data, even with null, so only the latest page
                // decides the buy-product panel.
                noOutletsMessage = response.getData().getPromoteUserToBuyProduct();
                // Where this response's items begin; featured merchants inserted at the head
                // reset it to 0 below.
                int oldSize = items.size();
                // Featured merchants go in front of everything already loaded. With 20 outlets
                // present and 3 featured merchants, the old outlets move to positions 3 to 22.
                List<ModelMerchant> featuredmerchants = response.getData().getFeatured_merchants();
                if (featuredmerchants != null) {
                    items.addAll(0, featuredmerchants);
                    // Head items shifted the list, so the whole list is scanned for favourites.
                    oldSize = 0;
                }
                List<ModelOutletItem> outlets = response.getData().getOutlets();
                if (outlets != null) {
                    // offset counts outlets only. An offset of 20 plus a page of 13 gives 33, and
                    // because 13 < 20, allLoaded stops further paging.
                    offset = offset + outlets.size();
                    items.addAll(outlets);
                    if (outlets.size() < pageSize) {
                        allLoaded = true;
                    }
                    // The adapter refresh and the empty-state check run only when the response
                    // contains an outlets list.
                    refreshAdapter(outlets.size());
                }
                // Favourites are marked for every response that has data, starting at oldSize: 0
                // when featured merchants arrived, otherwise the first index of this page.
                loadFavourites(oldSize);
            }
        }
    }

    // Marks the newly added merchants that are in the user's stored favourites
    private void loadFavourites(final int oldSize) {
        // With no stored user id, nothing is marked and no rows are redrawn.
        userId = SessionPrefs.getUserId(getActivity());
        if (userId != null) {
            // oldSize is passed as the task argument; onPrepare does the matching and
            // onDoneWithResult redraws afterwards.
            new TaskThread(getActivity(), oldSize, new TaskCallbacks() {
                @Override
                public void onPrepare(Context context, Object arg) {
                    try {
                        // The argument is the boxed oldSize that was passed to the TaskThread
                        // constructor.
                        int oldSize = (Integer) arg;
                        EntertainerDatabaseHandler.openDatabase(AppClass.getAppContext());
                        // Loads every favourite stored for this user. userId must parse as an
                        // integer; otherwise the outer catch skips all marking.
                        List<ModelFavouriteInfo> favourites = EntertainerDatabaseHandler.getObjectsByID(ModelFavouriteInfo.class,
                                ModelFavouriteInfo.getUserIDFieldName(),
                                Integer.valueOf(userId));
                        if (favourites != null && favourites.size() > 0) {
                            // Every item from oldSize onward is compared by merchant id against
                            // the whole favourites list, using a linear scan per item. Outlet rows
                            // are matched through their merchant.
                            for (int i = oldSize; i < items.size(); i++) {
                                // A failure on one item, such as an outlet without a merchant, is
                                // caught for that item alone, so the remaining items are still
                                // checked.
                                try {
                                    long merchantId = -1;
                                    ModelMerchant merchant = null;
                                    if (items.get(i) instanceof ModelOutletItem) {
                                        merchant = ((ModelOutletItem) items.get(i)).getMerchant();
                                        merchantId = merchant.getId();
                                    } else if (items.get(i) instanceof ModelMerchant) {
                                        merchant = (ModelMerchant) items.get(i);
                                        merchantId = merchant.getId();
                                    }
                                    if (merchant != null) {
                                        for (int j = 0; j < favourites.size(); j++) {
                                            if (favourites.get(j).getMerchent_id() == merchantId) {
                                                // This only ever sets the flag to 1; merchants with
                                                // no match keep the flag they arrived with.
                                                merchant.setIsFavourite(1);
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    super.onPrepare(context, arg);
                }

                @Override
                public void onDoneWithResult(Context context, Object result) {
                    try {
                        // Only the rows on screen are notified. For example, first 4 and last 9
                        // becomes notifyItemRangeChanged(4, 6).
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
                        int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
                        notifyItemsChanged(firstVisible, lastVisible);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    super.onDoneWithResult(context, result);
                }
            }).start();
        }

    }

    // Shows the empty-state view that fits the current tab when nothing was loaded
    private void updateEmptyState() {
        // Panels are checked in this order, and only while items is empty: cheers for section type
        // 3, delivery for section type 2 and locked offers for section type 7 (both only when
        // delivery is enabled), then the buy-product message if the last response had one, and
        // finally the no-more-offers panel. The cheers, delivery and buy-product panels also
        // require that no filters are selected.
        if (items.size() == 0) {
            if (offersTab != null && offersTab.getSection_type() == 3 && (filterOptions == null || filterOptions.size() == 0)) {
                // The cheers panel is shown only while a network is available, but its button
                // listener is attached either way.
                if (NetworkUtils.isNetworkAvailable(getContext()))
                    cheersView.setVisibility(View.VISIBLE);
                cheersView.findViewById(R.id.tv_cheers_views).setOnClickListener(this);
                // Without a stored location no cheers rule can be looked up, so the no-more-offers
                // panel takes the place of the cheers panel.
                if (SessionPrefs.getLocationId(getActivity()) == null
                        ||
                        SessionPrefs.getLocationId(getActivity()).equals("")) {
                    noMoreOffersView.setVisibility(View.VISIBLE);
                    cheersView.setVisibility(View.GONE);
                } else {
                    EntertainerDatabaseHandler.openDatabase(getActivity());
                    // Looks up cheers rules stored for this location id and the category's API
                    // name; only the first match is used.
                    List<ModelCheersRule> cheersRailList =
                            EntertainerDatabaseHandler.getObjectsByFields(ModelCheersRule.class,
                                    ModelCheersRule.getLocationColumnName(),
                                    Long.valueOf(SessionPrefs.getLocationId(getActivity())), ModelCheersRule.getCategoryAPIName(),
                                    AppHelper.getCategoryApiName(category));
                    if (cheersRailList != null && cheersRailList.size() > 0) {
                        cheersRule = cheersRailList.get(0);
                        // The message text is replaced only when the rule's product information is
                        // non-empty; otherwise the layout's text stays.
                        if (!TextUtils.isEmpty(cheersRule.getProduct_information()))
                            ((TextView) cheersView.findViewById(R.id.tv_cheers_msg)).setText(cheersRule.getProduct_information());
                        AppHelper.displayImage(((ImageView) cheersView.findViewById(R.id.iv_cheers_icons)), cheersRule.getCheers_logo_url());
                        String accepted = SessionPrefs.getCheerAccepted(SessionPrefs.getUserId(getActivity()));
                        AppCompatRadioButton enableCheer = ((AppCompatRadioButton) cheersView.findViewById(R.id.enableCheer));
                        enableCheer.setText(cheersRule.getDrinkingAgeConfirmationMessage());
                        AppCompatRadioButton disableCheer = ((AppCompatRadioButton) cheersView.findViewById(R.id.disableCheer));
                        disableCheer.setText(cheersRule.getNotInterestedInCheersOffersMessage());

                        // The stored answer for this user preselects a radio button: "1" selects
                        // enable, "0" selects disable, and anything else, including null, clears
                        // both.
                        if (accepted != null && accepted.equals("1"))
                            enableCheer.setChecked(true);
                        else if (accepted != null && accepted.equals("0"))
                            disableCheer.setChecked(true);
                        else {
                            enableCheer.setChecked(false);
                            disableCheer.setChecked(false);
                        }

                        // cheersErrorView and cheersRadioGroup are set only on this path, so
                        // onClick ignores the cheers button until a rule has been found.
                        cheersErrorView = (TextView) cheersView.findViewById(R.id.tv_error_msg);
                        cheersErrorView.setText(cheersRule.getErrorMessageToSelectAnOption());

                        cheersRadioGroup = cheersView.findViewById(R.id.radio_group);
                    } else {
                        // No cheers rule exists for this location and category, so the
                        // no-more-offers panel is shown instead.
                        noMoreOffersView.setVisibility(View.VISIBLE);
                        cheersView.setVisibility(View.GONE);
                    }
                }
            } else if (AppFlags.deliveryEnabled && offersTab != null && offersTab.getSection_type() == 2 && (filterOptions == null || filterOptions.size() == 0)) {
                // As with cheers, this panel's visibility depends on connectivity. With no
                // location or no matching rule, it keeps the texts and image from its layout.
                if (NetworkUtils.isNetworkAvailable(getContext()))
                    deliveryView.setVisibility(View.VISIBLE);
                deliveryView.findViewById(R.id.tv_delivery_views).setOnClickListener(this);
                if (SessionPrefs.getLocationId(getActivity()) != null
                        &&
                        !SessionPrefs.getLocationId(getActivity()).equals("")) {
                    EntertainerDatabaseHandler.openDatabase(getActivity());
                    List<ModelDeliveryRule> deliveryRailList =
                            EntertainerDatabaseHandler.getObjectsByFields(ModelDeliveryRule.class,
                                    ModelDeliveryRule.getLocationColumnName(),
                                    Long.valueOf(SessionPrefs.getLocationId(getActivity())), ModelDeliveryRule.getCategoryAPIName(),
                                    AppHelper.getCategoryApiName(category));
                    if (deliveryRailList != null && deliveryRailList.size() > 0) {
                        deliveryRule = deliveryRailList.get(0);
                        if (deliveryRule.getDelivery_title() != null)
                            ((TextView) deliveryView.findViewById(R.id.tv_delivery_title)).setText(deliveryRule.getDelivery_title());

                        if (deliveryRule.getDelivery_desc() != null)
                            ((TextView) deliveryView.findViewById(R.id.tv_delivery_msg)).setText(deliveryRule.getDelivery_desc());

                        // A product id of zero or less hides the link button; onClick builds its
                        // product deep link from this id.
                        if (deliveryRule.getProduct_id() <= 0)
                            deliveryView.findViewById(R.id.tv_delivery_views).setVisibility(View.GONE);

                        if (deliveryRule.getDelivery_product_title() != null)
                            ((TextView) deliveryView.findViewById(R.id.tv_delivery_views)).setText(deliveryRule.getDelivery_product_title());

                        AppHelper.displayImage(((ImageView) deliveryView.findViewById(R.id.iv_delivery_icon)), deliveryRule.getDelivery_image());
                    }
                }
            } else if (AppFlags.deliveryEnabled && offersTab != null && offersTab.getSection_type() == 7) {
                // The locked-offers panel needs no stored rule and does not depend on the filters.
                lockedOffersView.setVisibility(View.VISIBLE);
            } else if (noOutletsMessage != null && (filterOptions == null || filterOptions.size() == 0)) {
                // Each text and the image are replaced only when the message supplies a value;
                // otherwise the layout defaults remain.
                if (noOutletsMessage.getDescription() != null)
                    ((TextView) noOutletView.findViewById(R.id.tv_description)).setText(noOutletsMessage.getDescription());
                if (noOutletsMessage.getImage() != null)
                    AppUtils.loadRgbImage(((ImageView) noOutletView.findViewById(R.id.iv_logo)), noOutletsMessage.getImage());
                TextView tv = ((TextView) noOutletView.findViewById(R.id.tv_jump_to_products_no_outlets));
                if (noOutletsMessage.getBottomButtonTitle() != null)
                    tv.setText(noOutletsMessage.getBottomButtonTitle());
                // This button asks the parent fragment to switch to the locked offers tab; see
                // onClick.
                tv.setOnClickListener(this);
                noOutletView.setVisibility(View.VISIBLE);
            } else {
                noMoreOffersView.setVisibility(View.VISIBLE);
            }
        } else {
            // At least one item is loaded, so every panel is hidden.
            hideIncluders();
        }
    }

    /**
     * changes is the number of outlets just appended. Featured merchants may have gone in at the
     * head as well, so the whole list is refreshed.
     */
    private void refreshAdapter(int changes) {
        // The adapter receives the whole list and every row is redrawn.
        adapter.setItems(items);
        notifyAdapterChanged();
        // With items present this hides every panel; an empty first page gets a panel picked
        // instead.
        updateEmptyState();
    }

    /**
     * end is inclusive, so start 4 and end 9 covers 6 rows.
     */
    private void notifyItemsChanged(int start, int end) {
        if (adapter != null) {
            adapter.notifyItemRangeChanged(start, end - start + 1);
        }
    }

    private void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void reload() {
        // Resetting allLoaded and offset lets scroll loading start again from the first page.
        allLoaded = false;
        offset = 0;
        // The list is emptied and the adapter redrawn before the request goes out, so old rows
        // disappear at once instead of staying until the new page arrives.
        if (items != null) {
            items.clear();
            adapter.setItems(items);
            notifyAdapterChanged();
        }
        loadOutlets();
        // The spinner stays until handleOutletsResult or the error callback stops it.
        startRefreshing();
    }

    private void startRefreshing() {
        swipeRefresh.setRefreshing(true);
    }

    private void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    private void startLoadingMore() {
        if (adapter != null) {
            // The adapter shows its loading footer; success and error both hide it again through
            // stopLoadingMore.
            adapter.setLoadingVisible(true);
        }
    }

    private void stopLoadingMore() {
        if (adapter != null) {
            adapter.setLoadingVisible(false);
        }
    }


    /**
     * Handles the three panel buttons by view id. Their listeners are attached in updateEmptyState
     * when the matching panel is prepared.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_jump_to_products_no_outlets) {
            Fragment fragment = getParentFragment();
            // Only a parent that implements OffersParentCallback and is still added is asked to
            // select the locked offers tab.
            if (fragment != null && fragment instanceof OffersParentCallback && fragment.isAdded()) {
                ((OffersParentCallback) fragment).selectLockedOffersTab();
            }
        } else if (view.getId() == R.id.tv_delivery_views) {
            // With a delivery rule, opens the app-scheme product detail deep link, whose query
            // ends with product_id=42 for product 42. Without a rule, opens the products list deep
            // link. Locale.ENGLISH keeps the formatting the same on every device locale, and an
            // ActivityNotFoundException is printed instead of crashing.
            if (deliveryRule != null)
                try {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(String.format(Locale.ENGLISH, "%s://%s?product_id=%s",
                                    getActivity().getResources().getString(R.string.app_scheme),
                                    getActivity().getResources().getString(R.string.productdetail_deeplink), "" + deliveryRule.getProduct_id()))));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            else {
                try {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(String.format(Locale.ENGLISH
                                    , "%s://%s", getActivity().getResources().getString(R.string.app_scheme),
                                    getActivity().getResources().getString(R.string.productslist_deeplink)))));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else if (view.getId() == R.id.tv_cheers_views) {
            // This does nothing until the cheers panel has been filled from a rule, because
            // cheersRadioGroup is set only then.
            if (cheersRadioGroup != null) {
                if (cheersRadioGroup.getCheckedRadioButtonId() == R.id.enableCheer) {
                    if (cheersErrorView != null)
                        cheersErrorView.setVisibility(View.GONE);
                    // Accepting stores "1" for this user and broadcasts the outlets action; this
                    // fragment's receiver then cancels pending requests and reloads.
                    SessionPrefs.setCheerAccepted(SessionPrefs.getUserId(getActivity()), "1");
                    Intent intent = new Intent("com.zalmefen.hcvmentertainer.outlets");
                    getActivity().sendBroadcast(intent);
                } else if (cheersRadioGroup.getCheckedRadioButtonId() == R.id.disableCheer) {
                    if (cheersErrorView != null)
                        cheersErrorView.setVisibility(View.GONE);
                    // Declining stores "0" and, when the parent is an OffersTabFragment, switches
                    // that parent to its first tab.
                    SessionPrefs.setCheerAccepted(SessionPrefs.getUserId(getActivity()), "0");
                    if (getParentFragment() != null && getParentFragment() instanceof OffersTabFragment) {
                        OffersTabFragment offersTabFragment = (OffersTabFragment) getParentFragment();
                        if (offersTabFragment != null) {
                            offersTabFragment.selectTabIndex(0);
                        }
                    }
                } else {
                    // With neither option checked, the rule's prompt to pick an option is shown
                    // under the buttons.
                    if (cheersErrorView != null) {
                        cheersErrorView.setVisibility(View.VISIBLE);
                        cheersErrorView.setText(cheersRule.getErrorMessageToSelectAnOption());
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Offline, only the spinner stops and the current list stays. Online, requests tagged with
        // this tab's section type are cancelled before the list is cleared and reloaded.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            if (offersTab != null) {
                ApiClient.cancelAllRequests("" + offersTab.getSection_type());
            }
            reload();
        } else {
            stopRefreshing();
        }
    }
}
