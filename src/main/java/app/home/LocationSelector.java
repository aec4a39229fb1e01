/*
 * Shows locations in a two-group expandable list, fills it from the local database, a bundled raw
 * JSON resource or a server request, and stores the location the user picks. Each source ends in
 * the same grouping: active items form the first group and inactive ones the second, each sorted
 * by name and then with items in the system language moved to the front. processLocations also
 * rewrites the stored location table and caches a version string, which loadLocations and
 * scheduleReload compare against a config value to decide whether to reseed or fetch again. Child
 * clicks only mark a selection; finishSelection must be called to save it, log it and notify the
 * listener.
 */
package app.home;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.models.ModelLocationApiResponce;
import com.zalmefen.connect.models.ModelLocationItem;
import com.zalmefen.connect.utils.AppPrefs;
import com.zalmefen.connect.utils.ConfigPrefs;
import com.zalmefen.connect.utils.TaskCallbacks;
import com.zalmefen.connect.utils.TaskThread;
import com.zalmefen.hcvmentertainer.AppClass;
import com.zalmefen.hcvmentertainer.R;

import app.adapters.LocationExpandableAdapter;

import analytics.ApiCallback;
import analytics.ApiRequests;

import app.data.lookup.SessionPrefs;

import appboy.AppboyHelper;

import events.EventLogger;

import tracking.AnalyticsTracker;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Location expandable list rendering, fetching and selection logic.
 */
class LocationSelector implements ExpandableListView.OnChildClickListener {

    /**
     * Called by finishSelection when the saved location id differs from the previous one, or when
     * the caller marks the selection as new.
     */
    interface LocationChangeListener {
        void onLocationChanged();
    }

    private Activity activity;
    private ProgressBar progressBar;
    private ExpandableListView listView;
    /**
     * Collator for the default locale, used by sortByName so names sort by that language's rules
     * rather than by raw character codes.
     */
    private Collator collator;
    /**
     * Header strings shared with every adapter built here; loads clear and refill this same list
     * rather than replace it.
     */
    private ArrayList<String> groupTitles;
    /**
     * Location lists keyed by group position from 0 upward, shared with the adapter and read by
     * finishSelection through selectedGroup and selectedChild.
     */
    private SparseArray<ArrayList<ModelLocationItem>> locationsByGroup;
    /**
     * Each finished load replaces this with a new adapter, so code must read the field again
     * rather than keep an older reference.
     */
    private LocationExpandableAdapter adapter;
    /**
     * Only a child click changes this; loads keep it, so right after construction a preselected
     * row is looked up in the first group.
     */
    private int selectedGroup = 0;
    /**
     * -1 means nothing is selected, and finishSelection then saves nothing.
     */
    private int selectedChild = -1;
    private LocationChangeListener listener;

    LocationSelector(Activity activity, ProgressBar progressBar, ExpandableListView listView) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.listView = listView;

        collator = Collator.getInstance(Locale.getDefault());
        groupTitles = new ArrayList<>();
        locationsByGroup = new SparseArray<>();
        // The first adapter wraps the still-empty shared collections, so scheduleReload sees zero
        // groups until a load completes.
        adapter = new LocationExpandableAdapter(activity, groupTitles, locationsByGroup);

        this.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes the tap, so tapping a header can't collapse a group
                // either.
                return true; // Group clicks disabled; only child items selectable
            }
        });
        this.listView.setAdapter(adapter);
        this.listView.setOnChildClickListener(this);
    }

    void setListener(LocationChangeListener listener) {
        this.listener = listener;
    }

    /** Schedule a reload of locations after a delay (if adapter is empty). */
    public void scheduleReload() {
        // A Handler built with no argument uses the calling thread's looper, so this must be
        // called from a thread that has one, such as the main thread; the check runs two seconds
        // later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reloads only when the list looks empty: no adapter, no groups, or no children in
                // the first group. A list already showing data is left alone.
                if (adapter == null || adapter.getGroupCount() == 0 || adapter.getChildrenCount(0) == 0) {
                    // If the list was built for a country code other than the current system
                    // language, clearing the cached version makes loadLocations reseed from the
                    // raw resource and fetch from the server.
                    if (adapter != null && adapter.getCountryCode() != null
                            && !adapter.getCountryCode().equals(AppPrefs.getSystemLanguage(activity))) {
                        AppPrefs.putString2(activity, "local_locations_v", null);
                    }
                    // A pending language change has the same effect, and the flag is reset so the
                    // next reload doesn't clear the cache again.
                    if (AppPrefs.isLanguageChanged(activity)) {
                        AppPrefs.putString2(activity, "local_locations_v", null);
                        AppPrefs.setLanguageChanged(activity, Boolean.FALSE);
                    }
                    // Both loads start; the database read can fill the list quickly while
                    // loadLocations may reseed or fetch, and each load that finishes with data
                    // replaces the adapter, so the last one shown wins.
                    loadFromDatabase();
                    loadLocations();
                }
            }
        }, 2000L);
    }

    private void loadLocations() {
        // Without a cached version, seed the list from the bundled raw resource
        if (AppPrefs.getString(activity, "local_locations_v") == null) {
            // Reading and parsing happen in onPrepare; onDone passes a parsed response to
            // processLocations, and any read or parse failure leaves response null so nothing is
            // processed.
            new TaskThread(activity, new TaskCallbacks() {
                ModelLocationApiResponce response;

                @Override
                public void onPrepare(Context context, Object data) {
                    BufferedReader reader = null;
                    try {
                        InputStream is = context.getResources().openRawResource(R.raw.locations);
                        reader = new BufferedReader(new InputStreamReader(is));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Joining lines without separators is harmless for JSON, where line
                            // breaks are only whitespace.
                            sb.append(line);
                        }
                        response = GsonInstrumentation.fromJson(new Gson(), sb.toString(), ModelLocationApiResponce.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    super.onPreRun(context);
                }

                @Override
                public void onDone(Context context) {
                    if (response != null) {
                        processLocations(response);
                    }
                    super.onDone(activity);
                }

                @Override
                public void onStarted(Context context) {
                    super.onStarted(context);
                }
            }).start();
        }
        // With an empty cache both the raw-resource seeding above and this server fetch run.
        // Otherwise the server is asked only when the config holds a version that differs from the
        // cached value; equal values, or no config value, skip the request.
        if (AppPrefs.getString(AppClass.getAppContext(), "local_locations_v") == null ||
                ((ConfigPrefs.getConfigValue(AppClass.getAppContext(), "config_locations_v") != null &&
                !AppPrefs.getString(AppClass.getAppContext(), "local_locations_v").equals(ConfigPrefs.getConfigValue(AppClass.getAppContext(), "config_locations_v"))))) {
            fetchLocationsFromServer();
        }
    }

    /**
     * onPrepare builds the groups into the task's own fields and rewrites the stored table; onDone
     * copies them into the shared collections, installs a new adapter and caches the version.
     */
    private void processLocations(final ModelLocationApiResponce response) {
        new TaskThread(activity, response, new TaskCallbacks() {
            private SparseArray<ArrayList<ModelLocationItem>> groups;
            ArrayList<String> headers;
            // Shadows the outer selectedChild so the search result reaches the shared field only
            // in onDone.
            int selectedChild = -1;
            String version;

            @Override
            public void onPrepare(Context context, Object data) {
                try {
                    ModelLocationApiResponce result = (ModelLocationApiResponce) data;
                    if (result != null) {
                        version = result.getVersion();
                        List<ModelLocationItem> allItems = result.getData().getLocations();
                        ArrayList<ModelLocationItem> activeGroup = new ArrayList<>();
                        ArrayList<ModelLocationItem> inactiveGroup = new ArrayList<>();
                        int i;
                        // The split keeps input order; both halves are sorted afterwards.
                        for (i = 0; i < allItems.size(); i++) {
                            if (allItems.get(i).isActive()) {
                                activeGroup.add(allItems.get(i));
                            } else {
                                inactiveGroup.add(allItems.get(i));
                            }
                        }
                        sortByName(activeGroup);
                        sortByName(inactiveGroup);
                        // sortByLanguage reorders the list it is given and returns that same list.
                        ArrayList<ModelLocationItem> sortedActive = sortByLanguage(activeGroup);
                        ArrayList<ModelLocationItem> sortedInactive = sortByLanguage(inactiveGroup);
                        groups = new SparseArray<>();
                        String currentId = SessionPrefs.getLocationId(AppClass.getAppContext());

                        // Only the active group is searched for the session's current location id.
                        // Example: if it equals the id of the third active item, selectedChild
                        // becomes 2; with no match it stays -1 and no row is preselected.
                        if (sortedActive != null && sortedActive.size() > 0) {
                            groups.put(0, sortedActive);
                            i = 0;
                            while (true) {
                                if (i >= sortedActive.size()) {
                                    break;
                                } else if (sortedActive.get(i).getId().equals(currentId)) {
                                    selectedChild = i;
                                    break;
                                } else {
                                    i++;
                                }
                            }
                        }
                        // Every stored item is replaced by the active items followed by the
                        // inactive ones, both in sorted order; an empty result skips the rewrite
                        // and keeps the stored items.
                        ArrayList<ModelLocationItem> allSorted = new ArrayList<>();
                        if (sortedActive != null) {
                            allSorted.addAll(sortedActive);
                        }
                        allSorted.addAll(sortedInactive);
                        if (allSorted.size() > 0) {
                            EntertainerDatabaseHandler.init(AppClass.getAppContext());
                            EntertainerDatabaseHandler.deleteAll(ModelLocationItem.class);
                            EntertainerDatabaseHandler.saveAll(allSorted, ModelLocationItem.class);
                        }
                        if (sortedInactive.size() > 0) {
                            groups.put(1, sortedInactive);
                        }
                        headers = new ArrayList<>();
                        // The header is added only when both groups exist; with a single group,
                        // headers stays empty.
                        if (groups.size() != 1 && sortedInactive.size() > 0) {
                            headers.add(context.getResources().getString(R.string.coming_soon_at_these));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPrepare(context, data);
            }

            @Override
            public void onDone(Context context) {
                try {
                    // No groups, from an empty response or a failure above, falls back to
                    // loadLocations, which may seed from the raw resource or fetch again.
                    if (groups == null || groups.size() == 0) {
                        loadLocations();
                    } else {
                        LocationSelector.this.selectedChild = selectedChild;
                        groupTitles.clear();
                        groupTitles.addAll(headers);
                        locationsByGroup.clear();
                        int k = 0;
                        while (k < groups.size()) {
                            // valueAt renumbers groups by position: if only inactive items exist,
                            // they move from key 1 to key 0.
                            locationsByGroup.put(k, groups.valueAt(k));
                            k++;
                        }
                        k = 0;
                        adapter = new LocationExpandableAdapter(activity, groupTitles, locationsByGroup);
                        // The selected group comes from the last child click, or 0, while the
                        // child index is the one just found.
                        adapter.setSelection(selectedGroup, selectedChild);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // Expanding every group after setAdapter keeps all locations visible,
                        // since headers can't be tapped to expand them.
                        while (k < locationsByGroup.size()) {
                            listView.expandGroup(k);
                            k++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (groups != null && groups.size() > 0) {
                        // Runs before the new cache value is written, so it compares the previous
                        // value; a missing or differing value passes true and always notifies the
                        // listener, otherwise only a changed location id does.
                        if (AppPrefs.getString(AppClass.getAppContext(), "local_locations_v") == null
                                || !AppPrefs.getString(AppClass.getAppContext(), "local_locations_v")
                                        .equals(ConfigPrefs.getConfigValue(AppClass.getAppContext(), "config_locations_v"))) {
                            finishSelection(true);
                        } else {
                            finishSelection(false);
                        }
                        // The cached value is the system language, an underscore and the response
                        // version; for example "fr" and "7" give "fr_7".
                        AppPrefs.putString2(activity, "local_locations_v",
                                AppPrefs.getSystemLanguage(AppClass.getAppContext()) + "_" + version);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onDone(activity);
            }

            @Override
            public void onStartedWithInput(Context context, Object data) {
                super.onStartedWithInput(context, data);
            }
        }).start();
    }

    /**
     * Same grouping as processLocations, but from stored items: it writes nothing back, caches no
     * version and never calls finishSelection.
     */
    private void loadFromDatabase() {
        new TaskThread(activity, new TaskCallbacks() {
            private SparseArray<ArrayList<ModelLocationItem>> groups;
            ArrayList<String> headers;
            int selectedChild = -1;

            @Override
            public void onPrepare(Context context, Object data) {
                try {
                    EntertainerDatabaseHandler.init(AppClass.getAppContext());
                    List<ModelLocationItem> allItems = EntertainerDatabaseHandler.getAll(ModelLocationItem.class);
                    ArrayList<ModelLocationItem> activeGroup = new ArrayList<>();
                    ArrayList<ModelLocationItem> inactiveGroup = new ArrayList<>();
                    int i;
                    for (i = 0; i < allItems.size(); i++) {
                        if (allItems.get(i).isActive()) {
                            activeGroup.add(allItems.get(i));
                        } else {
                            inactiveGroup.add(allItems.get(i));
                        }
                    }
                    sortByName(activeGroup);
                    sortByName(inactiveGroup);
                    ArrayList<ModelLocationItem> sortedActive = sortByLanguage(activeGroup);
                    ArrayList<ModelLocationItem> sortedInactive = sortByLanguage(inactiveGroup);
                    groups = new SparseArray<>();
                    String currentId = SessionPrefs.getLocationId(AppClass.getAppContext());

                    if (sortedActive.size() > 0) {
                        groups.put(0, sortedActive);
                        i = 0;
                        while (true) {
                            if (i >= sortedActive.size()) {
                                break;
                            } else if (sortedActive.get(i).getId().equals(currentId)) {
                                selectedChild = i;
                                break;
                            } else {
                                i++;
                            }
                        }
                    }
                    if (sortedInactive.size() > 0) {
                        groups.put(1, sortedInactive);
                    }
                    headers = new ArrayList<>();
                    if (groups.size() != 1 && sortedInactive.size() > 0) {
                        headers.add(context.getResources().getString(R.string.coming_soon_at_these));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPrepare(context, data);
            }

            @Override
            public void onDone(Context context) {
                try {
                    if (groups == null || groups.size() == 0) {
                        // An empty database falls back to the server rather than to the raw
                        // resource.
                        fetchLocationsFromServer();
                    } else {
                        LocationSelector.this.selectedChild = selectedChild;
                        groupTitles.clear();
                        groupTitles.addAll(headers);
                        locationsByGroup.clear();
                        int k = 0;
                        while (k < groups.size()) {
                            locationsByGroup.put(k, groups.valueAt(k));
                            k++;
                        }
                        k = 0;
                        adapter = new LocationExpandableAdapter(activity, groupTitles, locationsByGroup);
                        adapter.setSelection(selectedGroup, selectedChild);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        while (k < locationsByGroup.size()) {
                            listView.expandGroup(k);
                            k++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onDone(activity);
            }

            @Override
            public void onStartedWithInput(Context context, Object data) {
                super.onStartedWithInput(context, data);
            }
        }).start();
    }

    /**
     * Moves items whose language equals the system language to the front, keeping name order
     * inside both parts. Example: language "fr" and [A en, B fr, C de, D fr] become [B, D, A, C];
     * with "en" the list is returned unchanged.
     */
    private ArrayList<ModelLocationItem> sortByLanguage(ArrayList<ModelLocationItem> items) {
        try {
            String systemLanguage = AppPrefs.getSystemLanguage(AppClass.getAppContext());
            if (!systemLanguage.equals("en")) {
                ArrayList<ModelLocationItem> matching = new ArrayList<>();
                ArrayList<ModelLocationItem> other = new ArrayList<>();
                int i = 0;
                while (true) {
                    if (i >= items.size()) {
                        break;
                    } else if (items.get(i).getLanguage().equals(systemLanguage)) {
                        matching.add(items.get(i));
                    } else {
                        other.add(items.get(i));
                    }
                    i++;
                }
                items.clear();
                items.addAll(0, other);
                // Inserting other and then matching at index 0 puts matching first without a
                // second pass.
                items.addAll(0, matching);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Progress bar is shown while the request runs; 0 and 8 are View.VISIBLE and View.GONE.
     */
    private void fetchLocationsFromServer() {
        ApiRequests.loadLocations(new ApiCallback() {
            @Override
            public void requestCompleted(Object result) {
                try {
                    ModelLocationApiResponce loc = (ModelLocationApiResponce) result;
                    // Only a 200 response carrying a location list is processed; anything else
                    // leaves the current list untouched.
                    if (loc != null && loc.getHttp_response() == 200
                            && loc.getData() != null && loc.getData().getLocations() != null) {
                        processLocations(loc);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Hidden after completion whether or not processing succeeded, just as on error.
                if (progressBar != null) {
                    progressBar.setVisibility(8);
                }
            }

            @Override
            public void requestStarted() {
                if (progressBar != null) {
                    progressBar.setVisibility(0);
                }
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                if (progressBar != null) {
                    progressBar.setVisibility(8);
                }
            }
        });
    }

    /**
     * Sorts the list in place with the locale collator; exceptions from the sort itself are caught
     * and leave whatever order was reached.
     */
    private void sortByName(ArrayList<ModelLocationItem> items) {
        try {
            Collections.sort(items, new Comparator<ModelLocationItem>() {
                @Override
                public int compare(ModelLocationItem item1, ModelLocationItem item2) {
                    try {
                        return collator.compare(item1.getName(), item2.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed comparison ranks the first item lower for that pair.
                        return -1;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        try {
            // Only records and highlights the row; nothing is saved until finishSelection runs.
            selectedGroup = groupPosition;
            selectedChild = childPosition;
            adapter.setSelection(groupPosition, childPosition);
            adapter.notifyDataSetChanged();
            int k = 0;
            // Groups are expanded again after the refresh so both stay open.
            while (k < adapter.getGroupCount()) {
                listView.expandGroup(k);
                k++;
            }
            // Returning true marks the click as handled.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Saves and logs the selected location, then notifies the listener according to isNewSelection
     * and whether the id changed.
     */
    void finishSelection(boolean isNewSelection) {
        ModelLocationItem selectedRegion;
        String currentId = null;
        String newId = null;
        try {
            // With no selection the save, analytics event and tracking are skipped, but language
            // update and event logging below still run.
            if (selectedChild != -1) {
                currentId = SessionPrefs.getLocationId(AppClass.getAppContext());
                // Reads the previous id first so the comparison below still sees the value before
                // saveSelectedLocation overwrites it.
                selectedRegion = locationsByGroup.get(selectedGroup).get(selectedChild);
                newId = selectedRegion.getId();
                SessionPrefs.saveSelectedLocation(activity, locationsByGroup.get(selectedGroup).get(selectedChild));
                // The event payload is a JSON object built by concatenation with the selected
                // location id.
                AnalyticsEventJsonHandler.logEvent(activity, "Home", "select_location",
                        "{\"location_id\":\"" + locationsByGroup.get(selectedGroup).get(selectedChild).getId() + "\"}", true);
                AnalyticsTracker.trackEvent(
                        locationsByGroup.get(selectedGroup).get(selectedChild).getName() + " - country change",
                        "Country Change");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs for every call, whether or not a location was saved.
        AppClass.applyDeviceLanguageAsync();
        EventLogger.logEvent("LOCATION_SELECTION", null, null);
        AppboyHelper.logEvent("LOCATION_SELECTION");
        // Example: previous id "5" and new id "7" notify the listener; the same id with
        // isNewSelection false does not; with no selection both ids stay null, so only
        // isNewSelection triggers it.
        if (listener != null && ((currentId != null && newId != null && !currentId.equals(newId)) || isNewSelection)) {
            listener.onLocationChanged();
        }
    }
}
