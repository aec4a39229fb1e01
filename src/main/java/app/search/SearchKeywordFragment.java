/*
 * Runs a paged keyword search for outlets and merchants and shows the results in a RecyclerView. A
 * non-empty query from the search button, the keyboard search action or pull-to-refresh clears the
 * list and calls loadOutlets; an empty query calls resetSearch instead. Scrolling near the end
 * loads further pages from the running offset. Each response is appended to the shared items list,
 * and a TaskThread then marks favourites from the local database and refreshes the visible rows. A
 * generation counter, bumped on each new search or reset, makes callbacks from earlier requests
 * drop their results, and onViewCreated must bind views and create items before any search runs.
 */
package app.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.customviews.EndlessScrollListener;
import com.zalmefen.connect.customviews.ItemDecorations.SpacingDecoration;
import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.models.ModelFavouriteInfo;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.models.ModelOutletsApiResult;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.connect.utils.RecyclerItemClickListener;
import com.zalmefen.connect.utils.TaskCallbacks;
import com.zalmefen.connect.utils.TaskThread;
import com.zalmefen.hcvmentertainer.AppClass;
import com.zalmefen.hcvmentertainer.R;

import app.adapters.MerchantListAdapter3;
import app.data.lookup.AppHelper;
import app.data.lookup.SessionPrefs;
import app.merchant.offers.BaseFragment;
import app.navigation.NavigationHost;
import tracking.AnalyticsTracker;

import analytics.ApiCallback;
import analytics.ApiRequests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchKeywordFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds ModelMerchant and ModelOutletItem objects in display order and is handed to the
     * adapter through setItems; click handling and the favourites task both index into it.
     */
    private List<Object> items;
    private RecyclerView recyclerView;
    private MerchantListAdapter3 adapter;
    private EditText searchInput;
    private String userId;
    private NavigationHost host;
    private String keyword = "";
    /**
     * Number of outlets asked for per request; a page shorter than this marks the end of results.
     */
    private int pageSize = 20;
    /**
     * Counts only outlets received for the current keyword, not featured merchants; after two full
     * pages of 20 it is 40 and is sent as the next request's offset.
     */
    private int offset = 0;

    private SwipeRefreshLayout swipeRefresh;
    /**
     * Both filter flags come from session prefs in readDeliveryFlags and are sent with every
     * search request.
     */
    private boolean dineInEnabled;
    private boolean deliveryEnabled;
    /**
     * True while a request is in flight, so onLoadMore does not start a second page request on top
     * of it.
     */
    private boolean loading;
    /**
     * Bumped by submitSearch and resetSearch so responses of earlier searches are ignored.
     */
    private int searchGeneration = 0;
    /**
     * Set once a page returns fewer outlets than pageSize; onLoadMore stops requesting more until
     * the next search or reset clears it.
     */
    private boolean reachedEnd = false;

    private View noMoreOffersView;
    private View noResultsView;

    /**
     * Used when the query is empty: resets paging, empties the list and shows the empty-state view
     * without making a request. Bumping the generation discards any response still pending.
     */
    private void resetSearch() {
        //resetting flags
        offset = 0;
        reachedEnd = false;
        searchGeneration++;
        loading = false;

        //clearing old data
        items.clear();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();

        //updating UI
        stopRefreshing();
        hideFooterLoader();
        if (noMoreOffersView != null) {
            // The list was just cleared, so this test picks the first branch: noMoreOffersView is
            // shown and noResultsView is hidden.
            if (items != null && items.size() == 0) {
                noMoreOffersView.setVisibility(View.VISIBLE);
                noResultsView.setVisibility(View.GONE);
            } else {
                noMoreOffersView.setVisibility(View.GONE);
                noResultsView.setVisibility(View.GONE);
            }
        }
    }

    //region Loading API Data

    private void loadOutlets() {
        // The generation is captured when the request is made. For example, search A runs at
        // generation 3; submitting B raises it to 4, so A's late response sees 3 != 4 and returns
        // without touching items.
        final int generation = searchGeneration;
        ApiRequests.searchOutlets(dineInEnabled, deliveryEnabled, keyword, pageSize, offset, new ApiCallback() {

            @Override
            public void requestCompleted(Object result) {
                if (generation != searchGeneration) return;
                appendResults((ModelOutletsApiResult) result);

                loading = false;
                hideFooterLoader();
                stopRefreshing();
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                if (generation != searchGeneration) return;
                loading = false;
                hideFooterLoader();
                stopRefreshing();
            }

            @Override
            public void requestStarted() {
                loading = true;
            }

        });

        // Both empty-state views are hidden as soon as the request is issued; notifyNewItems
        // decides which one to show again once results arrive.
        noMoreOffersView.setVisibility(View.GONE);
        noResultsView.setVisibility(View.GONE);
    }

    /**
     * Appends featured merchants first and then outlets, and only outlets advance the offset.
     * Example: 3 featured and 20 outlets on an empty list give offset 20 and 23 items, with a full
     * notify. A next page of 12 outlets gives offset 32, sets reachedEnd and inserts 12 rows at
     * 23.
     */
    private void appendResults(ModelOutletsApiResult result) {
        stopRefreshing();

        if (result != null) {
            int _previousSize = items.size();

            // getData() is dereferenced without a check, so a non-null result must carry data.
            List<ModelMerchant> featuredMerchants = result.getData().getFeatured_merchants();
            if (featuredMerchants != null) {
                items.addAll(featuredMerchants);
            }

            List<ModelOutletItem> newItems = result.getData().getOutlets();
            if (newItems != null) {
                offset += newItems.size();
                items.addAll(newItems);

                if (newItems.size() < pageSize) {
                    reachedEnd = true;
                }

                // The adapter is notified and the empty state updated only when the outlets list
                // is present.
                notifyNewItems(items.size() - _previousSize);
            }

            // Favourites are checked only from the old size onward, so earlier rows are not
            // scanned again.
            loadFavourites(_previousSize);
        }
    }

    //endregion

    //region UI

    private void hideFooterLoader() {
        if (adapter != null) {
            adapter.setLoadingVisible(false);
        }
    }

    private void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }



    //endregion

    private void readDeliveryFlags() {
        FragmentActivity activity = getActivity();

        deliveryEnabled = SessionPrefs.isNearMeFilterOn(activity);
        dineInEnabled = SessionPrefs.isAlphaFilterOn(activity);
    }

    /**
     * The keyword is stored under "search_key_word", the same key onCreate reads back.
     */
    public static SearchKeywordFragment newInstance(String key_word) {
        SearchKeywordFragment fragment = new SearchKeywordFragment();
        Bundle args = new Bundle();
        args.putString("search_key_word", key_word);
        fragment.setArguments(args);
        return fragment;
    }

    //region PRIVATE METHODS
    private void notifyNewItems(int size) {
        adapter.setItems(items);
        // A first page fills an empty list, and a full refresh keeps it at its top.
        if (size == items.size())
            adapter.notifyDataSetChanged();
        else
            adapter.notifyItemRangeInserted(items.size() - size, size);

        if (items != null && items.size() == 0) {
            noResultsView.setVisibility(View.VISIBLE);
            noMoreOffersView.setVisibility(View.GONE);
        } else {
            noResultsView.setVisibility(View.GONE);
            noMoreOffersView.setVisibility(View.GONE);
        }
    }

    /**
     * Turns an inclusive range into a start and a count; first 2 and last 6 refresh 5 rows
     * starting at 2.
     */
    private void refreshVisibleItems(int first, int last) {
        if (adapter != null)
            adapter.notifyItemRangeChanged(first, last - first + 1);
    }

    //endregion

    private void attachScrollListener() {
        // The cast relies on bindViews having installed a LinearLayoutManager, so bindViews must
        // run first.
        recyclerView.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {

            @Override
            public void onLoadMore() {
                // The next page uses the current offset and keyword. The footer loader is shown
                // only when a request is actually made.
                if (!loading && !reachedEnd) {
                    loadOutlets();
                    showFooterLoader();
                }
                super.onLoadMore();
            }
        });


    }

    /**
     * Looks up every view the other methods use, creates the adapter and wires click and refresh
     * listeners; each search method depends on these fields being set.
     */
    private void bindViews(View view) {
        noMoreOffersView = view.findViewById(R.id.includer_no_more_offers);
        noResultsView = view.findViewById(R.id.includer_no_oultets_searched);

        recyclerView = view.findViewById(R.id.recycler_outlets);
        LinearLayoutManager mLinearLayout = new LinearLayoutManager(getActivity());
        mLinearLayout.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLinearLayout);
        recyclerView.addItemDecoration(new SpacingDecoration(getActivity()).build());

        adapter = new MerchantListAdapter3(getActivity());
        recyclerView.setAdapter(adapter);
        // The touch listener is attached to recyclerView, which must already be assigned above.
        attachItemClickListener();

        swipeRefresh = view.findViewById(R.id.swipe_container_outlets);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.color_orange,
                R.color.color_red,
                R.color.color_green,
                R.color.color_blue);

        searchInput = view.findViewById(R.id.et_search_keyword);

        TextView searchBtn = view.findViewById(R.id.tv_search_keyword);
        searchBtn.setOnClickListener(this);

        ImageView back_button = view.findViewById(R.id.iv_back);
        back_button.setOnClickListener(this);

    }


    private void attachItemClickListener() {

        //region  MERCHANT ITEM CLICK LISTENER
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {

            @Override
            public void onItemClick(View view, final int position, final RecyclerView rv) {

                try {
                    JSONObject properties = new JSONObject();

                    String merchant_id = "";
                    String categories_int = null;
                    List<String> category_ids = null;

                    if (items.get(position) instanceof ModelOutletItem) {
                        ActivityMerchentDetailContainer.openOutlet(getActivity(), (ModelOutletItem) items.get(position), null, null);
                        merchant_id = "" + ((ModelOutletItem) items.get(position)).getMerchant().getId();
                        category_ids = ((ModelOutletItem) items.get(position)).getMerchant().getCategories();
                        categories_int = ((ModelOutletItem) items.get(position)).getMerchantCategoriesAnalytics();
                    } else if (items.get(position) instanceof ModelMerchant) {
                        ActivityMerchentDetailContainer.openMerchant(getActivity(), (ModelMerchant) items.get(position), null, null);
                        merchant_id = "" + ((ModelMerchant) items.get(position)).getId();
                        category_ids = ((ModelMerchant) items.get(position)).getCategories();
                        categories_int = ((ModelMerchant) items.get(position)).getCategoriesAnalytics();
                    }


                    properties.put("merchant_id", merchant_id);
                    // The same analytics category string is stored under two keys.
                    properties.put("categories_analytics", categories_int);
                    properties.put("categories", categories_int);
                    if (category_ids != null)
                        properties.put("category_ids", TextUtils.join("  ", category_ids));

                    AnalyticsEventJsonHandler.logEvent(getActivity(), "Quick Search", "select_merchant", properties, true);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }));
        //endregion

    }

    /**
     * Handles only the IME search action and consumes it by returning true, applying the same
     * empty-or-not rule as the button; any other action returns false for default handling.
     */
    private void attachSearchListeners() {
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!searchInput.getText().toString().trim().equals("")) {
                        submitSearch();
                    } else {
                        resetSearch();
                    }
                    return true;
                }
                return false;
            }
        });


        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void showFooterLoader() {
        if (adapter != null) {
            adapter.setLoadingVisible(true);
        }
    }

    private void showRefreshing() {
        swipeRefresh.setRefreshing(true);
    }

    /**
     * Starts a fresh search for the trimmed input. The generation is bumped before loadOutlets so
     * the new request captures the new value, and the list is cleared and notified first so old
     * rows never mix with the new results.
     */
    private void submitSearch() {
        keyword = searchInput.getText().toString().trim();

        //clearing old data
        offset = 0;
        reachedEnd = false;
        searchGeneration++;

        items.clear();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();

        //starting loading...
        loadOutlets();
        showRefreshing();
        // Clearing focus and hiding the keyboard lets the results be seen while the request runs.
        searchInput.clearFocus();
        AppHelper.hideKeyboardFromContext(getContext());


        JSONObject _property = new JSONObject();
        try {
            // The logged query is the trimmed keyword, the same one sent to the server.
            _property.put("query", "" + keyword);
            AnalyticsEventJsonHandler.logEvent(getActivity(), "Quick Search", "click_search", _property, false);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }


    /**
     * Skipped when no user id is stored. The id is parsed with Integer.valueOf; a non-numeric id
     * throws inside the outer catch, so no entries are marked. Entries from _previousSize onward
     * that match a stored favourite get setIsFavourite(1). Flags are never cleared here.
     * Afterwards the rows from the first to the last visible one are passed to refreshVisibleItems.
     */
    private void loadFavourites(final int _previousSize) {
        // The user id is read again on each call, so it follows the current session.
        userId = SessionPrefs.getUserId(getActivity());
        if (userId == null) return;

        // The previous size is passed as task data. onPrepare reads the favourites and flags
        // merchants, and onDoneWithResult then refreshes the visible rows.
        new TaskThread(getActivity(), Integer.valueOf(_previousSize), new TaskCallbacks() {

            @Override
            public void onPrepare(Context context, Object task_data) {
                try {
                    int previous_size = (Integer) task_data;
                    // The database handler is initialised with the application context before it
                    // is queried.
                    EntertainerDatabaseHandler.init(AppClass.getAppContext());
                    List userFavourites = EntertainerDatabaseHandler.getObjectsByID(ModelFavouriteInfo.class, ModelFavouriteInfo.getUserIDFieldName(), Integer.valueOf(userId));
                    if (userFavourites != null && userFavourites.size() > 0) {
                        ModelMerchant merchant;
                        // Both favourite shapes are handled: outlets are matched through their
                        // merchant, and featured merchants directly.
                        for (int i = previous_size; i < items.size(); i++) {
                            // The per-entry try lets one bad entry be skipped without stopping the
                            // rest of the scan.
                            try {
                                merchant = null;
                                long Merchant_ID = -1;
                                if (items.get(i) instanceof ModelOutletItem) {
                                    merchant = ((ModelOutletItem) items.get(i)).getMerchant();
                                    Merchant_ID = merchant.getId();
                                } else if (items.get(i) instanceof ModelMerchant) {
                                    merchant = (ModelMerchant) items.get(i);
                                    Merchant_ID = merchant.getId();
                                }

                                if (merchant != null) {
                                    for (int j = 0; j < userFavourites.size(); j++) {
                                        if (((ModelFavouriteInfo) userFavourites.get(j)).getMerchent_id() == Merchant_ID) {
                                            merchant.setIsFavourite(1);
                                            // One match is enough, so the inner search stops at
                                            // the first favourite with this id.
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPrepare(context, task_data);
            }

            @Override
            public void onDoneWithResult(Context context, Object task_data) {
                try {
                    // Only on-screen rows are refreshed, because rows bound later pick up the
                    // favourite flag when they are drawn.
                    LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                    int firstPos = layoutManager.findFirstVisibleItemPosition();
                    int lastPos = layoutManager.findLastVisibleItemPosition();
                    refreshVisibleItems(firstPos, lastPos);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                super.onDoneWithResult(context, task_data);
            }
        }).start();
    }

    //region LIFECYCLE METHODS
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the context is not a NavigationHost the exception is printed and host stays null;
            // onViewCreated checks for null before calling it.
            host = (NavigationHost) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Uses the same rule as the keyboard action and pull-to-refresh: trimmed non-empty text
        // submits a search, and empty text resets the list.
        if (v.getId() == R.id.tv_search_keyword) {
            if (!searchInput.getText().toString().trim().equals("")) {
                submitSearch();
            } else {
                resetSearch();
            }
        } else if (v.getId() == R.id.iv_back) {
            // The keyboard is hidden before navigating back so it does not stay open over the
            // previous screen.
            AppHelper.hideKeyboardFromContext(getContext());
            host.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getString returns null when the key is absent; onViewCreated checks keyword for null
            // before searching.
            keyword = getArguments().getString("search_key_word");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_keyword, container, false);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onRefresh() {
        // A refresh with a query reruns it from offset 0; with empty text it only resets, which
        // also stops the spinner.
        if (!searchInput.getText().toString().trim().equals("")) {
            submitSearch();
        } else {
            resetSearch();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list is created here, before any listener or posted search can touch it.
        items = new ArrayList<>();

        bindViews(view);
        readDeliveryFlags();
        attachScrollListener();
        attachSearchListeners();
        // submitSearch reads the query from this field, so setting the argument keyword here is
        // what makes the initial search use it.
        searchInput.setText(keyword);

        if (host != null)
            host.onSearchOpened();

        if (keyword != null && !keyword.equals("")) {
            // Posting to the view's queue runs the initial search after onViewCreated has returned
            // and all setup above is done.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    submitSearch();
                }
            });
        } else {
            // With no initial keyword, the screen opens showing noMoreOffersView and no request is
            // made.
            noMoreOffersView.setVisibility(View.VISIBLE);
            noResultsView.setVisibility(View.GONE);
        }

        // The screen name is built from the stored location name followed by " - all - search".
        AnalyticsTracker.trackScreen(SessionPrefs.getLocationName(AppClass.getAppContext()) + " - all - search", "all_search");

        super.onViewCreated(view, savedInstanceState);
    }
    //endregion
}
