/*
 * Keeps the category list in memory as a map keyed by api name, backed by a JSON copy in private
 * SharedPreferences. setCategories replaces the map at once and writes the JSON on a TaskThread.
 * Most lookups call ensureLoaded, which fills the map from that JSON when it is first needed. Each
 * lookup falls back to a fixed value when the map is empty or the key is unknown.
 */
package app.data.lookup;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalmefen.connect.models.ModelCategoryItem;
import com.zalmefen.connect.models.ModelHomeSectionTileItem;
import com.zalmefen.connect.utils.TaskCallbacks;
import com.zalmefen.connect.utils.TaskThread;
import com.zalmefen.hcvmentertainer.AppClass;

import java.util.HashMap;
import java.util.List;

@Instrumented
public class CategoryCache {

    private static SharedPreferences prefs;
    /**
     * Null until loaded or set. Because loadCategories returns null when nothing is stored,
     * ensureLoaded retries the read on each lookup until categories exist.
     */
    private static HashMap<String, ModelCategoryItem> categoriesByApiName;

    public static String getAnalyticsCategory(String apiName) {
        ensureLoaded();
        String result = apiName;
        if (categoriesByApiName != null) {
            ModelCategoryItem cat = categoriesByApiName.get(apiName);
            if (cat != null) {
                result = cat.getAnalyticsCategoryName();
            }
        }
        return result;
    }

    private static HashMap<String, ModelCategoryItem> loadCategories() {
        if (prefs == null) {
            initPrefs();
        }
        String json = prefs.getString("categories_json_key", null);
        if (json != null) {
            // The anonymous TypeToken subclass carries the generic List type to Gson at runtime.
            List<ModelCategoryItem> savedItems = GsonInstrumentation.fromJson(new Gson(), json, new TypeToken<List<ModelCategoryItem>>() {
            }.getType());
            if (savedItems != null) {
                HashMap<String, ModelCategoryItem> loadedDatas = new HashMap<>();
                for (ModelCategoryItem item : savedItems) {
                    // A later item with the same api name overwrites an earlier one, so the map
                    // holds one entry per name.
                    loadedDatas.put(item.getApiName(), item);
                }
                return loadedDatas;
            }
        }
        return null;
    }

    /**
     * Reads the map as it stands without ensureLoaded, so before any load or setCategories the
     * name comes back unchanged; a found item's api name is the key it was stored under.
     */
    public static String getApiName2(String categoryName) {
        String result = categoryName;
        if (categoriesByApiName != null) {
            ModelCategoryItem cat = categoriesByApiName.get(categoryName);
            if (cat != null) {
                result = cat.getApiName();
            }
        }
        return result;
    }

    public static String getCategoryColor(String categoryName) {
        ensureLoaded();
        String result = null;
        if (categoriesByApiName != null) {
            ModelCategoryItem cat = categoriesByApiName.get(categoryName);
            if (cat != null) {
                result = cat.getCategoryColor();
            }
            // Adds a leading # when the stored value contains none, e.g. "1a2b3c" becomes
            // "#1a2b3c", the form Color.parseColor expects.
            if (result != null && !result.contains("#")) {
                result = "#" + result;
            }
        }
        return result;
    }

    public static int getCategoryId(String categoryName) {
        ensureLoaded();
        // -1 marks an unknown category or an empty cache.
        int result = -1;
        if (categoriesByApiName != null) {
            ModelCategoryItem cat = categoriesByApiName.get(categoryName);
            if (cat != null) {
                result = cat.getCategoryId();
            }
        }
        return result;
    }

    public static String getCategoryImage(String categoryName) {
        ensureLoaded();
        String result = null;
        if (categoriesByApiName != null) {
            ModelCategoryItem cat = categoriesByApiName.get(categoryName);
            if (cat != null) {
                result = cat.getImage();
            }
        }
        return result;
    }

    public static String getMapPinUrl(String categoryName) {
        ensureLoaded();
        String result = null;
        if (categoriesByApiName != null) {
            ModelCategoryItem cat = categoriesByApiName.get(categoryName);
            if (cat != null) {
                result = cat.getMapPinUrl();
            }
        }
        return result;
    }

    public static String getMapPinInvalidUrl(String categoryName) {
        ensureLoaded();
        String result = null;
        if (categoriesByApiName != null) {
            ModelCategoryItem cat = categoriesByApiName.get(categoryName);
            if (cat != null) {
                result = cat.getMapPinInvalidUrl();
            }
        }
        return result;
    }

    static String getDisplayName(String categoryName) {
        ensureLoaded();
        // An empty string, not null, when the category is unknown.
        String result = "";
        if (categoriesByApiName != null) {
            ModelCategoryItem cat = categoriesByApiName.get(categoryName);
            if (cat != null) {
                result = cat.getDisplayName();
            }
        }
        return result;
    }

    public static String getDefaultApiName() {
        ensureLoaded();
        String result = "All";
        if (categoriesByApiName != null && categoriesByApiName.size() > 0) {
            // HashMap iteration order is unspecified, so this is some stored category, not
            // necessarily the first one in the saved list.
            result = categoriesByApiName.get(categoriesByApiName.keySet().iterator().next()).getApiName();
        }
        return result;
    }

    private static void ensureLoaded() {
        if (categoriesByApiName == null) {
            categoriesByApiName = loadCategories();
        }
    }

    private static void initPrefs() {
        prefs = AppClass.getAppContext().getSharedPreferences("categories_app_preferences", Context.MODE_PRIVATE);
    }

    private static void saveCategoriesAsync(List<ModelCategoryItem> items) {
        TaskThread saveTask = new TaskThread(AppClass.getAppContext(), items, new TaskCallbacks() {

            @Override
            public void onPrepare(Context mContext, Object data) {
                if (data != null) {
                    Gson gson = new Gson();
                    // Runs inside the TaskThread callback; the list passed as task data is
                    // serialized with the same List type that loadCategories reads back.
                    String json = GsonInstrumentation.toJson(gson, data, new TypeToken<List<ModelCategoryItem>>() {
                    }.getType());
                    if (json != null) {
                        persistCategoriesJson(json);
                    }
                }
                super.onPreRun(mContext);
            }

            @Override
            public void onDone(Context mContext) {
                super.onDone(mContext);
            }
        });
        saveTask.start();
    }

    private static void persistCategoriesJson(String json) {
        if (prefs == null) {
            initPrefs();
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putString("categories_json_key", json).apply();
    }

    public static void setCategories(List<ModelHomeSectionTileItem> cats) {
        if (cats != null) {
            // The map is replaced before saving, so lookups see the new categories immediately
            // while the JSON is still being written. A null list leaves both the cache and the
            // stored copy as they were.
            categoriesByApiName = new HashMap<>();
            for (ModelCategoryItem item : cats) {
                categoriesByApiName.put(item.getApiName(), item);
            }
            // The double cast relies on each tile item being a ModelCategoryItem, which the loop
            // above already requires in order to compile.
            saveCategoriesAsync((List<ModelCategoryItem>) (List<?>) cats);
        }
    }
}
