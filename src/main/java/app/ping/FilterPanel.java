/*
 * Builds and runs a filter panel: filter definitions are read from a bundled raw JSON resource, or
 * requested from the server when that resource yields no data, then flattened into option rows and
 * written to the local database in place of any older options. loadFilterOptions reads the stored
 * options for the current category and overlays the saved selection states. It groups them by
 * section, turns them into header, summary and option rows sorted by section order id, and hands
 * them to the options adapter and the horizontal strip of chosen filters. The Done, Clear and
 * chip-removal handlers store selection states as ModelFilterSelectionItem rows and report the
 * chosen filters through OnFiltersChangedListener. initViews must run before setupListeners and
 * before any load finishes, since both use the buttons, adapters and recycler views it creates.
 */
package app.ping;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.customviews.SlidingUpPanelLayout;
import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.models.ModelFilterCategoryItem;
import com.zalmefen.connect.models.ModelFilterOptionsItem;
import com.zalmefen.connect.models.ModelFilterSelectionItem;
import com.zalmefen.connect.models.ModelFiltersEndPointResult;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.connect.utils.TaskCallbacks;
import com.zalmefen.connect.utils.TaskThread;
import com.zalmefen.hcvmentertainer.AppClass;
import com.zalmefen.hcvmentertainer.R;

import app.navigation.NavigationHost;

import app.adapters.FilterOptionsAdapter;
import app.adapters.SelectedFilterAdapter;

import app.data.lookup.SessionPrefs;

import analytics.ApiCallback;
import analytics.ApiRequests;

import tracking.AnalyticsTracker;

import config.AppFlags;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * State here is shared between the click handlers and the TaskThread callbacks: allFilters and
 * sectionMap are replaced together in loadFilterOptions' onDone, and the handlers read them
 * afterwards.
 */
public class FilterPanel {

    private Button doneButton;
    private Button clearButton;
    private Context context;


    /**
     * Maps section name to that section's option items in first-seen order; updateSectionSummary
     * and the chip-removal handler use it to reach options that are not rows of allFilters.
     */
    private LinkedHashMap<String, ArrayList<ModelFilterOptionsItem>> sectionMap;
    private FilterOptionsAdapter filterAdapter;
    /**
     * The adapter's full row list: section headers (row type 0), section summaries (row type 1)
     * and option rows (row type 2). An index into it is also the adapter position passed to
     * notifyItemChanged.
     */
    private List<ModelFilterOptionsItem> allFilters;
    /**
     * The chosen filters as last read from the options adapter or the chip strip. It stays null
     * until a load or Done fills it, and getFilters returns it as is.
     */
    private List<ModelFilterOptionsItem> currentFilters;
    private OnFiltersChangedListener listener;
    private String category;
    /**
     * Set by setCategory and cleared by Done, Clear and panel hide; loadFilterOptions' onDone
     * tells the listener only while it is true.
     */
    private boolean categoryChanged = false;
    private SlidingUpPanelLayout slidingPanel;
    private RecyclerView selectedRecycler;
    private SelectedFilterAdapter selectedAdapter;
    /**
     * Set by loadFilters; when false, processFilterResult still stores the options but does not
     * load them into the panel.
     */
    private boolean autoLoad = true;
    private NavigationHost filterCallback;

    public interface OnFiltersChangedListener {
        void onFiltersChanged(List<ModelFilterOptionsItem> currentFilters);
    }

    public FilterPanel(Context context) {
        this.context = context;
    }

    /**
     * Does nothing unless the result carries HTTP 200, so a bundled resource must carry that code
     * too. The stored option table is emptied and refilled in full, which keeps options from an
     * earlier load from lingering.
     */
    private void processFilterResult(final ModelFiltersEndPointResult result) {
        TaskThread tt = new TaskThread(AppClass.getAppContext(), result, new TaskCallbacks() {
            @Override
            public void onPrepare(Context context, Object object) {
                try {
                    ModelFiltersEndPointResult r = (ModelFiltersEndPointResult) object;


                    if (r.getHttp_response() == 200) {
                        LinkedHashMap<String, ArrayList<ModelFilterOptionsItem>> sections = new LinkedHashMap<>();

                        List<ModelFilterCategoryItem> categoryItems = r.getData();
                        List<Object> filters = new ArrayList<>();
                        //Group the options of all categories by section and flatten them into one list
                        for (int i = 0; i < categoryItems.size(); i++) {
                            ModelFilterCategoryItem cItem = categoryItems.get(i);

                            // Null categories are skipped. A failure inside one category is caught
                            // here, so the other categories are still processed, and sections
                            // added before the failure stay in the map.
                            if (cItem != null) {
                                try {

                                    ArrayList<ModelFilterCategoryItem.ModelFilterSectionItem> sectionItem = cItem.getFilter_sections();
                                    for (int j = 0; j < sectionItem.size(); j++) {
                                        ArrayList<ModelFilterOptionsItem> options = sectionItem.get(j).getOptions();
                                        int selectionType = sectionItem.get(j).getSelection_type();
                                        String categoryName = cItem.getCategory_name();
                                        int section_order_id = sectionItem.get(j).getSection_order_id();
                                        String section_name = sectionItem.get(j).getSection_name();
                                        for (int k = 0; k < options.size(); k++) {
                                            ModelFilterOptionsItem option = options.get(k);
                                            option.setSection_name(section_name);
                                            option.setSelection_type(selectionType);
                                            option.setCategory_name(categoryName);
                                            // Order id is stored as text, for example 3 becomes
                                            // "3", and later sorting compares it as a number.
                                            option.setSection_order_id(section_order_id + "");
                                            // row type 2: option row
                                            option.setRowType(2);
                                        }
                                        // Sections are keyed by name alone, so the same section
                                        // name in two categories becomes one entry. For example,
                                        // "Price" under categories A and B yields one list holding
                                        // A's options followed by B's. The first category's list
                                        // object is the one that gets extended.
                                        if (sections.containsKey(section_name)) {
                                            sections.get(section_name).addAll(options);
                                        } else
                                            sections.put(section_name, options);
                                    }

                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        // Flattened once, after every category's sections have been collected.
                        for (String key : sections.keySet()) {
                            filters.addAll(sections.get(key));
                        }

                        // The handler is initialised before the delete and insert, using the
                        // context passed to this callback.
                        EntertainerDatabaseHandler.init(context);

                        EntertainerDatabaseHandler.deleteAll(ModelFilterOptionsItem.class);
                        EntertainerDatabaseHandler.insertAll(filters, ModelFilterOptionsItem.class);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDone(Context context) {
                // Once sectionMap holds sections from an earlier load, new data is stored but the
                // panel is not rebuilt here; it picks the data up on the next loadFilterOptions.
                if (autoLoad && (sectionMap == null || sectionMap.size() == 0)) {
                    loadFilterOptions();
                }
            }
        });
        tt.start();


    }

    /**
     * The category is passed to the task as its object. "All" or an empty string reads every
     * stored option and selection; any other value filters both reads by the category column. For
     * example, "Dining" selects only rows whose category column equals "Dining".
     */
    private void loadFilterOptions() {


        TaskThread tt = new TaskThread(AppClass.getAppContext(), category, new TaskCallbacks() {
            // These fields carry the results of onPrepare over to onDone within one task.
            List<ModelFilterOptionsItem> sortedItems;
            private LinkedHashMap<String, ArrayList<ModelFilterOptionsItem>> groupedSections;

            @Override
            public void onPrepare(Context context, Object object) {
                List<ModelFilterOptionsItem> filterDbItems;
                EntertainerDatabaseHandler.init(context);
                if (!object.toString().equals("All") && !object.toString().equals(""))
                    filterDbItems = EntertainerDatabaseHandler.findByColumn(ModelFilterOptionsItem.class, ModelFilterOptionsItem.getCategoryColumName(), object.toString());
                else
                    filterDbItems = EntertainerDatabaseHandler.findAll(ModelFilterOptionsItem.class);
                if (filterDbItems != null) {

                    List<ModelFilterSelectionItem> selectionItems;
                    if (!object.toString().equals("All") && !object.toString().equals(""))
                        selectionItems = EntertainerDatabaseHandler.findByColumn(ModelFilterSelectionItem.class, ModelFilterSelectionItem.getCategoryColumName(), object.toString());
                    else
                        selectionItems = EntertainerDatabaseHandler.findAll(ModelFilterSelectionItem.class);

                    // An empty selection list is treated like no list, so the uid lookup below is
                    // skipped for every option.
                    if (selectionItems != null && selectionItems.size() == 0)
                        selectionItems = null;
                    groupedSections = new LinkedHashMap<>();
                    for (int i = 0; i < filterDbItems.size(); i++) {
                        if (selectionItems != null) {
                            // The saved yes, no and option flags are copied onto each option whose
                            // uid has a stored selection. Options with no stored selection keep
                            // the flags they were loaded with.
                            int index = indexOfSelection(selectionItems, filterDbItems.get(i).getUid());
                            if (index >= 0) {
                                filterDbItems.get(i).setIsYesSelected(selectionItems.get(index).isYesSelected());
                                filterDbItems.get(i).setIsNoSelected(selectionItems.get(index).isNoSelected());
                                filterDbItems.get(i).setIsOptionSelected(selectionItems.get(index).isOptionSelected());
                            }

                        }
                        // The LinkedHashMap keeps sections in the order their first option
                        // appears, and that order is what the stable sort below preserves between
                        // sections with equal order ids.
                        if (groupedSections.containsKey(filterDbItems.get(i).getSection_name())) {
                            groupedSections.get(filterDbItems.get(i).getSection_name()).add(filterDbItems.get(i));
                        } else {
                            ArrayList<ModelFilterOptionsItem> list = new ArrayList<>();
                            list.add(filterDbItems.get(i));
                            groupedSections.put(filterDbItems.get(i).getSection_name(), list);
                        }
                    }

                    sortedItems = new ArrayList<>();
                    for (String key : groupedSections.keySet()) {
                        ModelFilterOptionsItem temp = new ModelFilterOptionsItem();
                        // row type 0: section header
                        temp.setRowType(0);
                        // The header copies the order id of its section's first item so that
                        // sorting keeps it next to its own rows. An empty section leaves the
                        // header's id null.
                        if (groupedSections.get(key).size() > 0)
                            temp.setSection_order_id(groupedSections.get(key).get(0).getSection_order_id());
                        temp.setSection_name(key);
                        sortedItems.add(temp);

                        ArrayList<ModelFilterOptionsItem> items = groupedSections.get(key);
                        if (items != null && items.size() > 0) {
                            // Sections with selection type 1 or 2 are shown as a single summary
                            // row instead of their options, whose states stay reachable through
                            // sectionMap. For example, selected options "Italian" and "Thai" give
                            // the summary "Italian,Thai", and no selection gives null. Every other
                            // selection type lists each option row.
                            if (items.get(0).getSelection_type() == 1 || items.get(0).getSelection_type() == 2) {

                                ModelFilterOptionsItem selectionDisplay = new ModelFilterOptionsItem();
                                // row type 1: summary of the selected options of a section
                                selectionDisplay.setRowType(1);
                                selectionDisplay.setSection_order_id(items.get(0).getSection_order_id());
                                selectionDisplay.setSection_name(items.get(0).getSection_name());
                                // The summary row's label comes from a formatted string resource
                                // filled with the section name.
                                selectionDisplay.setName(String.format(context.getResources().getString(R.string.select_more_formated),
                                        items.get(0).getSection_name()));
                                StringBuilder summaryBuilder = new StringBuilder();
                                for (ModelFilterOptionsItem o : items) {
                                    if (o.isOptionSelected()) {
                                        if (summaryBuilder.toString().equals("")) {
                                            summaryBuilder.append(o.getName());
                                        } else {
                                            summaryBuilder.append(",");
                                            summaryBuilder.append(o.getName());
                                        }
                                    }
                                }
                                if (!summaryBuilder.toString().equals(""))
                                    selectionDisplay.setSelectedValuesString(summaryBuilder.toString());
                                else
                                    selectionDisplay.setSelectedValuesString(null);
                                sortedItems.add(selectionDisplay);
                            } else {
                                sortedItems.addAll(items);
                            }
                        }

                    }
                    if (sortedItems != null) {
                        // Collections.sort is stable, so rows with equal order ids keep their
                        // insertion order and each section header stays ahead of its summary or
                        // option rows. Order ids are compared as numbers, and a null
                        // id compares equal to anything.
                        Collections.sort(sortedItems, new Comparator<ModelFilterOptionsItem>() {
                            @Override
                            public int compare(ModelFilterOptionsItem item1, ModelFilterOptionsItem item2) {

                                // Comparing as numbers puts "9" before "10", where a text
                                // comparison would put "10" first. A non-numeric id would make
                                // parseInt throw, and ids written by processFilterResult are
                                // always integers in text form.
                                if (item1.getSection_order_id() != null && item2.getSection_order_id() != null)
                                    return Integer.compare(Integer.parseInt(item1.getSection_order_id()), Integer.parseInt(item2.getSection_order_id()));
                                else
                                    return 0;

                            }
                        });
                    }
                }
                super.onPrepare(context, object);
            }

            @Override
            public void onDone(Context context) {
                // An empty or failed read leaves the previous rows, section map and chosen filters
                // in place.
                if (sortedItems != null && sortedItems.size() > 0) {
                    allFilters = sortedItems;
                    sectionMap = groupedSections;
                    if (allFilters != null) {
                        filterAdapter.setItems(allFilters);
                        filterAdapter.setSectionOptions(sectionMap);
                        filterAdapter.notifyDataSetChanged();
                    }

                    // Chosen filters are re-read from the freshly filled adapter. The chip strip
                    // is only ever made visible here; hiding it is left to Clear, and to Done and
                    // chip removal when nothing remains.
                    currentFilters = filterAdapter.getChosenItems();
                    if (currentFilters != null) {
                        selectedAdapter.setItems(currentFilters);
                        selectedAdapter.notifyDataSetChanged();
                        if (currentFilters.size() > 0) {
                            selectedRecycler.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // A reload caused only by the panel collapsing does not notify the listener,
                // because categoryChanged is false then. If nothing was loaded, the listener
                // receives the previous currentFilters.
                if (listener != null && categoryChanged) {
                    listener.onFiltersChanged(currentFilters);
                }
                super.onDone(context);
            }
        });
        tt.start();
    }

    /**
     * Each selected item in the adapter has its yes, no and option flags cleared, and a selection
     * row with all three false is stored for its uid, so the next loadFilterOptions overlays the
     * cleared state. The list is taken from the adapter when this method is called.
     */
    private void resetSelectionItems() {
        TaskThread tt = new TaskThread(AppClass.getAppContext(), filterAdapter.getSelectedItems(), new TaskCallbacks() {
            @Override
            public void onPrepare(Context context, Object object) {
                try {

                    List<ModelFilterOptionsItem> items = (List<ModelFilterOptionsItem>) object;
                    ModelFilterSelectionItem sItem = null;
                    List<Object> selectionItems = new ArrayList<>();

                    for (ModelFilterOptionsItem item : items) {
                        item.setIsOptionSelected(false);
                        item.setIsYesSelected(false);
                        item.setIsNoSelected(false);
                        sItem = new ModelFilterSelectionItem();
                        sItem.setUid(item.getUid());
                        sItem.setIsNoSelected(item.isNoSelected());
                        sItem.setIsYesSelected(item.isYesSelected());
                        sItem.setIsOptionSelected(item.isOptionSelected());
                        sItem.setCategory_name(item.getCategory_name());
                        selectionItems.add(sItem);
                    }
                    EntertainerDatabaseHandler.init(context);
                    EntertainerDatabaseHandler.saveAll(selectionItems, ModelFilterSelectionItem.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDone(Context context) {

            }
        });
        tt.start();
    }

    /**
     * Stores one selection row per item the adapter reports as selected, keyed by uid with the
     * item's category, holding its current yes, no and option flags. loadFilterOptions later
     * copies these flags back onto the matching options.
     */
    private void saveSelectionItems() {
        TaskThread tt = new TaskThread(AppClass.getAppContext(), filterAdapter.getSelectedItems(), new TaskCallbacks() {
            @Override
            public void onPrepare(Context context, Object object) {
                try {

                    List<ModelFilterOptionsItem> items = (List<ModelFilterOptionsItem>) object;
                    ModelFilterSelectionItem sItem = null;
                    List<Object> selectionItems = new ArrayList<>();

                    for (ModelFilterOptionsItem item : items) {
                        sItem = new ModelFilterSelectionItem();
                        sItem.setUid(item.getUid());
                        sItem.setIsNoSelected(item.isNoSelected());
                        sItem.setIsYesSelected(item.isYesSelected());
                        sItem.setIsOptionSelected(item.isOptionSelected());
                        sItem.setCategory_name(item.getCategory_name());
                        selectionItems.add(sItem);
                    }
                    EntertainerDatabaseHandler.init(context);
                    EntertainerDatabaseHandler.saveAll(selectionItems, ModelFilterSelectionItem.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDone(Context context) {

            }
        });
        tt.start();
    }

    /**
     * Walks allFilters while counting positions to find the summary row of the option's section.
     * It rebuilds that row's comma-joined text from the section's options in sectionMap, refreshes
     * just that adapter position and returns. When the section has no summary row, nothing
     * changes.
     */
    private void updateSectionSummary(ModelFilterOptionsItem filterOption) {
        try {
            int pos = 0;
            for (ModelFilterOptionsItem filter : allFilters) {
                // pos counts every row it passes, headers included, so it equals the adapter
                // position of the row found.
                if (filter.getRowType() == 1 && filterOption.getSection_name().equals(filter.getSection_name())) {

                    ArrayList<ModelFilterOptionsItem> items = sectionMap.get(filterOption.getSection_name());
                    if (items != null && items.size() > 0) {
                        if (items.get(0).getSelection_type() == 1 || items.get(0).getSelection_type() == 2) {
                            StringBuilder summaryBuilder = new StringBuilder();
                            for (ModelFilterOptionsItem o : items) {
                                if (o.isOptionSelected()) {
                                    if (summaryBuilder.toString().equals("")) {
                                        summaryBuilder.append(o.getName());
                                    } else {
                                        summaryBuilder.append(",");
                                        summaryBuilder.append(o.getName());
                                    }
                                }
                            }
                            if (!summaryBuilder.toString().equals(""))
                                filter.setSelectedValuesString(summaryBuilder.toString());
                            else
                                filter.setSelectedValuesString(null);
                        }
                        // Reached for any non-empty section with a summary row; only selection
                        // types 1 and 2 also get their text rebuilt above.
                        filterAdapter.notifyItemChanged(pos);
                        return;
                    }
                }
                pos++;
            }
        } catch (Exception e) {

        }

    }

    /**
     * Linear search by uid that returns the first match, or -1 when no stored selection has that
     * uid.
     */
    private int indexOfSelection(List<ModelFilterSelectionItem> list, String uid) {

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUid().equals(uid))
                return i;
        }
        return -1;
    }

    /**
     * Fallback when the bundled resource has no data. A successful response goes through
     * processFilterResult, which stores it only on HTTP 200; on an error the message and cause are
     * logged and nothing is stored or loaded.
     */
    private void fetchFiltersFromServer() {
        ApiRequests.loadFilters(new ApiCallback() {

            @Override
            public void requestCompleted(Object object) {
                ModelFiltersEndPointResult result = (ModelFiltersEndPointResult) object;
                processFilterResult(result);
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                Logger.logDebug("VolleyError", "Err:" + error.getMessage() + "-" + error.getCause());
            }
        });
    }

    /**
     * Entry point for filling the panel. The load flag decides whether processing ends by loading
     * options into the panel.
     */
    public void loadFilters(boolean load) {
        autoLoad = load;
        TaskThread tt = new TaskThread(context, null, new TaskCallbacks() {
            ModelFiltersEndPointResult filterResult;

            @Override
            public void onPreRun(Context context) {
                InputStream inputStream = null;
                try {

                    // The flag chooses which of two bundled raw resources supplies the filter
                    // JSON.
                    if (AppFlags.useNonMuslimFilters) {
                        inputStream = context.getResources().openRawResource(R.raw.filters_non_muslim);
                    } else {

                        inputStream = context.getResources().openRawResource(R.raw.filters);

                    }
                    // readLine drops the line breaks, which leaves the JSON valid because line
                    // breaks between tokens are whitespace and may not appear raw inside JSON
                    // strings.
                    BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder total = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) {
                        total.append(line);
                    }

                    Gson gson = new Gson();
                    filterResult = gson.fromJson(total.toString(), ModelFiltersEndPointResult.class);

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The resource stream is closed whether or not parsing succeeded.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                super.onPreRun(context);
            }

            @Override
            public void onDoneWithResult(Context context, Object object) {
                // For example, a resource that parses but has an empty data list also falls back
                // to the server.
                if (filterResult != null && filterResult.getData() != null && filterResult.getData().size() != 0)
                    processFilterResult(filterResult);
                else
                    fetchFiltersFromServer();
                super.onDoneWithResult(context, object);
            }
        });
        tt.start();


    }

    /**
     * Null until a load or Done has produced a list of chosen items.
     */
    public List<ModelFilterOptionsItem> getFilters() {
        return currentFilters;
    }

    /**
     * The listener set through setFiltersChangedListener is called by the Done, Clear and
     * chip-removal handlers without a null check, so it must be set before any of them fire.
     */
    public void setupListeners(SlidingUpPanelLayout slidingPanel) {
        this.slidingPanel = slidingPanel;
        slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            // Each collapse reloads rows from the database so the panel reflects the stored
            // selection states.
            @Override
            public void onPanelCollapsed(View panel) {
                if (filterCallback != null) {
                    filterCallback.onFiltersDismissed();
                }
                loadFilterOptions();
            }

            @Override
            public void onPanelExpanded(View panel) {

            }

            @Override
            public void onPanelAnchored(View panel) {

            }

            // Hiding the panel ends the category-change notification for later reloads.
            @Override
            public void onPanelHidden(View panel) {
                categoryChanged = false;
            }
        });

        // The chosen items are read from the adapter before selections are saved and the listener
        // is called, so all three work from the same choice.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterCallback != null) {
                    filterCallback.onFiltersDismissed();
                }
                if (slidingPanel != null)
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                categoryChanged = false;
                currentFilters = filterAdapter.getChosenItems();
                saveSelectionItems();
                if (currentFilters != null) {
                    selectedAdapter.setItems(currentFilters);
                    selectedAdapter.notifyDataSetChanged();
                    if (currentFilters.size() > 0) {
                        selectedRecycler.setVisibility(View.VISIBLE);
                    }
                    listener.onFiltersChanged(currentFilters);
                } else {
                    selectedRecycler.setVisibility(View.GONE);
                    listener.onFiltersChanged(currentFilters);
                }
                // Builds the analytics payload from the chosen filters. Type 1 keeps only the last
                // key, while types 2 and 3 join keys with commas: type 2 keys "k1" and "k2" become
                // "cuisine_filter":"k1,k2". Type 3 items go under the yes key or the no key
                // depending on which flag is set. An item of any other type whose key is "new"
                // sets new_filter to 1.
                try {
                    if (currentFilters != null) {

                        JSONObject filters = new JSONObject();

                        for (int i = 0; i < currentFilters.size(); i++) {
                            ModelFilterOptionsItem item = currentFilters.get(i);
                            if (item.getSelection_type() == 1)
                                filters.put("sub_category_filter", item.getKey());
                            else if (item.getSelection_type() == 2)
                                filters.put("cuisine_filter", (filters.has("cuisine_filter") ? filters.getString("cuisine_filter") + "," + item.getKey() : item.getKey()));
                            else if (item.getSelection_type() == 3) {
                                if (item.isYesSelected())
                                    filters.put("filters_selected_for_yes", (filters.has("filters_selected_for_yes") ? filters.getString("filters_selected_for_yes") + "," + item.getKey() : item.getKey()));
                                else if (item.isNoSelected())
                                    filters.put("filters_selected_for_no", (filters.has("filters_selected_for_no") ? filters.getString("filters_selected_for_no") + "," + item.getKey() : item.getKey()));
                            } else if (item.getKey().equalsIgnoreCase("new")) {
                                filters.put("new_filter", 1);
                            }

                        }


                        AnalyticsEventJsonHandler.logEvent(context, "Filters", "click_done", "{\"filters\":" + filters.toString() + "}", false);
                    }
                    // This tracking event is sent even when there are no chosen filters, with the
                    // location name and current category in its label.
                    AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getAppContext()) + " - " +
                            category + " - filter", "filter");
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        // The chosen list is emptied in place before the listener is called, so the listener
        // receives an empty list rather than null whenever one existed. Stored selections are
        // cleared afterwards by resetSelectionItems.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryChanged = false;
                selectedRecycler.setVisibility(View.GONE);
                if (currentFilters != null)
                    currentFilters.clear();
                listener.onFiltersChanged(currentFilters);
                resetSelectionItems();
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        // The removed chip's flags are cleared first. If it is a row of allFilters, only that row
        // is refreshed; otherwise it belongs to a summary-type section, and that section's summary
        // text is rebuilt.
        selectedAdapter.setListener(new SelectedFilterAdapter.OnFilterRemovedListener() {
            @Override
            public void onFilterRemoved(List<ModelFilterOptionsItem> filters, ModelFilterOptionsItem removedItem, int position) {

                if (removedItem != null) {
                    removedItem.setIsNoSelected(false);
                    removedItem.setIsYesSelected(false);
                    removedItem.setIsOptionSelected(false);
                    int index = allFilters.indexOf(removedItem);
                    if (index == -1) {

                        index = sectionMap.get(removedItem.getSection_name()).indexOf(removedItem);
                        updateSectionSummary(removedItem);
                    } else {
                        filterAdapter.notifyItemChanged(index);
                    }

                    // filters is the strip's list after the removal; once it is empty, the strip
                    // is hidden.
                    if (filters.size() == 0) {
                        selectedRecycler.setVisibility(View.GONE);
                    }
                    currentFilters = filters;
                    listener.onFiltersChanged(currentFilters);
                    // A selection row for the removed uid and its category is written straight to
                    // the database, so the next reload does not restore the removed choice.
                    ModelFilterSelectionItem sItem = new ModelFilterSelectionItem();
                    sItem.setIsNoSelected(false);
                    sItem.setIsYesSelected(false);
                    sItem.setIsNoSelected(false);
                    sItem.setUid(removedItem.getUid());
                    sItem.setCategory_name(removedItem.getCategory_name());
                    EntertainerDatabaseHandler.init(context);
                    EntertainerDatabaseHandler.save(sItem, ModelFilterSelectionItem.class);
                }


            }
        });
    }

    /**
     * Marks the change so that the reload started here notifies the listener when it finishes.
     */
    public void setCategory(String category) {
        this.category = category;
        this.categoryChanged = true;
        loadFilterOptions();
    }

    public void setFilterCallback(NavigationHost filterCallback) {
        this.filterCallback = filterCallback;
    }

    public void setFiltersChangedListener(OnFiltersChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is cast to Activity for both adapters, so the panel must be built with an
     * Activity. Options are shown in a vertical list, and chosen filters in a horizontal strip
     * that stays hidden until a load or Done finds chosen items.
     */
    public void initViews(View rootView) {
        doneButton = (Button) rootView.findViewById(R.id.btn_done_filter);
        clearButton = (Button) rootView.findViewById(R.id.btn_clear_filter);
        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.recycler_filters);
        filterAdapter = new FilterOptionsAdapter((Activity) context);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(llm);
        rv.setAdapter(filterAdapter);

        selectedRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_filters_selected);
        LinearLayoutManager llmHor = new LinearLayoutManager(context);
        llmHor.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedRecycler.setLayoutManager(llmHor);
        selectedAdapter = new SelectedFilterAdapter((Activity) context, selectedRecycler);
        selectedRecycler.setAdapter(selectedAdapter);
        selectedRecycler.setVisibility(View.GONE);

    }
}
