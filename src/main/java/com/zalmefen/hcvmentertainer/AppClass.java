/*
 * Application class that wires up process-wide services when the app starts: it stores itself as a
 * static context, builds two Volley request queues, starts optional messaging, analytics,
 * deep-link and push SDKs, overrides system fonts, configures the image loader and records the
 * device language. Static getters hand the context, the instance and the queues to the rest of the
 * app, so they only return usable values after onCreate has set the context. An activity callback
 * counts started activities to begin an analytics session and a config sync on each return to the
 * foreground, and marks every resumed window secure. The language helpers map the default locale
 * to one of four stored codes, three of the four on a fresh background thread.
 */
package com.zalmefen.hcvmentertainer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventHandler;
import com.zalmefen.connect.utils.AppPrefs;
import com.zalmefen.connect.utils.CLibController;
import com.zalmefen.connect.utils.ConfigSyncThread;
import com.zalmefen.connect.utils.FontUtils;
import com.zalmefen.connect.utils.SvgBitmapDecoder;
import com.zalmefen.connect.utils.Tls12SocketFactory;


import app.cache.SimilarKeyCache;
import app.data.lookup.AppHelper;
import app.data.lookup.SessionPrefs;

import appboy.AppboyHelper;

import androidx.multidex.MultiDex;

import io.branch.referral.Branch;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.net.ssl.SSLSocketFactory;

import engagement.EngagementSdk;

import config.AppFlags;

import imagecache.ImageMemoryCache;

import tracking.AnalyticsTracker;

public class AppClass extends Application {
    /**
     * Set to the application itself in onCreate; until then getAppContext returns null and
     * getInstance returns null too.
     */
    private static Context appContext;
    /**
     * Queue on Volley's default network stack, built in onCreate and rebuilt by getPlainQueue only
     * if still null.
     */
    private static RequestQueue plainQueue;
    /**
     * Queue whose HurlStack uses the TLS socket factory from createSslSocketFactory.
     */
    private static RequestQueue volleyQueue;
    /**
     * Kept so onTerminate can unregister the exact callback object that was registered.
     */
    private ActivityLifecycleCallbacks lifecycleCallbacks;
    // Number of currently started activities; the session starts when it reaches 1
    private int startedCount = 0;

    private void registerActivityCallbacks() {
        // Only the resumed, started and stopped methods do anything; the other four are required
        // by the interface and left empty.
        ActivityLifecycleCallbacks callbacks = new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            public void onActivityDestroyed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            public void onActivityResumed(Activity activity) {
                if (activity != null) {
                    // FLAG_SECURE: keeps screen content out of screenshots and recents
                    activity.getWindow().setFlags(8192, 8192);
                }
            }

            public void onActivityStarted(Activity activity) {
                // Example: launch opens A (0 to 1, session and sync start); opening B starts B
                // before A stops (1 to 2 to 1, no new session); pressing Home stops B (1 to 0);
                // returning starts B again (0 to 1, a new session).
                AppClass.this.startedCount++;
                if (AppClass.this.startedCount == 1) {
                    AnalyticsEventHandler.onStartSession(AppClass.appContext);
                    // Each session refreshes the server config; pending shared offers show over
                    // the Activity that is current when it arrives.
                    new ConfigSyncThread(AppClass.appContext, null).start();
                }
            }

            public void onActivityStopped(Activity activity) {
                AppClass appClass = AppClass.this;
                // Each stop undoes one start; without it the count would never return to 0 and no
                // later session would begin.
                appClass.startedCount += -1;
            }
        };
        this.lifecycleCallbacks = callbacks;
        registerActivityLifecycleCallbacks(callbacks);
    }

    /**
     * Maps the default locale language to a stored code (el, ar, cn or en), setting the changed
     * flag to true when it differs from the code already stored and false when it matches.
     * Example: device language zh with stored en gives flag true, stored cn, and the Chinese
     * locale forced onto resources.
     */
    public static void updateLanguageAsync() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String language = Locale.getDefault().getLanguage();
                    // Matching uses contains, not equals, and runs in the order el, ar, cn or zh,
                    // then en for everything else.
                    if (language.contains("el")) {
                        if (AppPrefs.getSystemLanguage(AppClass.getAppContext()).equalsIgnoreCase("el")) {
                            AppPrefs.setLanguageChanged(AppClass.getAppContext(), Boolean.FALSE);
                        } else {
                            AppPrefs.setLanguageChanged(AppClass.getAppContext(), Boolean.valueOf(true));
                        }
                        AppPrefs.setSystemLanguage(AppClass.getAppContext(), "el");
                    } else if (language.contains("ar")) {
                        if (AppPrefs.getSystemLanguage(AppClass.getAppContext()).equalsIgnoreCase("ar")) {
                            AppPrefs.setLanguageChanged(AppClass.getAppContext(), Boolean.FALSE);
                        } else {
                            AppPrefs.setLanguageChanged(AppClass.getAppContext(), Boolean.valueOf(true));
                        }
                        AppPrefs.setSystemLanguage(AppClass.getAppContext(), "ar");
                    } else if (language.contains("cn") || language.contains("zh")) {
                        if (AppPrefs.getSystemLanguage(AppClass.getAppContext()).equalsIgnoreCase("cn")) {
                            AppPrefs.setLanguageChanged(AppClass.getAppContext(), Boolean.FALSE);
                        } else {
                            AppPrefs.setLanguageChanged(AppClass.getAppContext(), Boolean.valueOf(true));
                        }
                        AppPrefs.setSystemLanguage(AppClass.getAppContext(), "cn");
                        // Only the Chinese branch rewrites the resource locale; the other codes
                        // leave the current configuration alone.
                        AppClass.reapplyLocale();
                    } else {
                        if (AppPrefs.getSystemLanguage(AppClass.getAppContext()).equalsIgnoreCase("en")) {
                            AppPrefs.setLanguageChanged(AppClass.getAppContext(), Boolean.FALSE);
                        } else {
                            AppPrefs.setLanguageChanged(AppClass.getAppContext(), Boolean.valueOf(true));
                        }
                        AppPrefs.setSystemLanguage(AppClass.getAppContext(), "en");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same mapping and locale update as updateLanguageAsync, but without reading the stored code
     * or touching the changed flag.
     */
    public static void applyDeviceLanguageAsync() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String language = Locale.getDefault().getLanguage();
                    if (language.contains("el")) {
                        AppPrefs.setSystemLanguage(AppClass.getAppContext(), "el");
                    } else if (language.contains("ar")) {
                        AppPrefs.setSystemLanguage(AppClass.getAppContext(), "ar");
                    } else if (language.contains("cn") || language.contains("zh")) {
                        AppPrefs.setSystemLanguage(AppClass.getAppContext(), "cn");
                        AppClass.reapplyLocale();
                    } else {
                        AppPrefs.setSystemLanguage(AppClass.getAppContext(), "en");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs on the caller's thread and, unlike the threaded variants, never calls reapplyLocale,
     * even for cn.
     */
    public static void applyDeviceLanguage() {
        String language = Locale.getDefault().getLanguage();
        if (language.contains("el")) {
            AppPrefs.setSystemLanguage(getAppContext(), "el");
        } else if (language.contains("ar")) {
            AppPrefs.setSystemLanguage(getAppContext(), "ar");
        } else if (language.contains("cn") || language.contains("zh")) {
            AppPrefs.setSystemLanguage(getAppContext(), "cn");
        } else {
            AppPrefs.setSystemLanguage(getAppContext(), "en");
        }
    }

    /**
     * Always forces Chinese, whatever code is stored; every caller invokes it only after storing
     * cn.
     */
    static void reapplyLocale() {
        setChineseLocale();
    }

    private static void setChineseLocale() {
        try {
            Resources resources = getAppContext().getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            // setLocale exists from API 17; older releases take the public locale field instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(new Locale("zh"));
            } else {
                configuration.locale = new Locale("zh");
            }
            // Changes the application's shared Resources in place, so strings loaded from it
            // afterwards resolve in Chinese; text already on screen is not reloaded.
            resources.updateConfiguration(configuration, displayMetrics);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as updateLanguageAsync; this is the variant onCreate calls.
     */
    public static void updateLanguageAndFlagAsync() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String language = Locale.getDefault().getLanguage();
                    if (language.contains("el")) {
                        if (AppPrefs.getSystemLanguage(AppClass.getAppContext()).equalsIgnoreCase("el")) {
                            AppPrefs.setLanguageChanged(AppClass.getAppContext(), Boolean.FALSE);
                        } else {
                            AppPrefs.setLanguageChanged(AppClass.getAppContext(), Boolean.valueOf(true));
                        }
                        AppPrefs.setSystemLanguage(AppClass.getAppContext(), "el");
                    } else if (language.contains("ar")) {
                        if (AppPrefs.getSystemLanguage(AppClass.getAppContext()).equalsIgnoreCase("ar")) {
                            AppPrefs.setLanguageChanged(AppClass.getAppContext(), Boolean.FALSE);
                        } else {
                            AppPrefs.setLanguageChanged(AppClass.getAppContext(), Boolean.valueOf(true));
                        }
                        AppPrefs.setSystemLanguage(AppClass.getAppContext(), "ar");
                    } else if (language.contains("cn") || language.contains("zh")) {
                        if (AppPrefs.getSystemLanguage(AppClass.getAppContext()).equalsIgnoreCase("cn")) {
                            AppPrefs.setLanguageChanged(AppClass.getAppContext(), Boolean.FALSE);
                        } else {
                            AppPrefs.setLanguageChanged(AppClass.getAppContext(), Boolean.valueOf(true));
                        }
                        AppPrefs.setSystemLanguage(AppClass.getAppContext(), "cn");
                        AppClass.reapplyLocale();
                    } else {
                        if (AppPrefs.getSystemLanguage(AppClass.getAppContext()).equalsIgnoreCase("en")) {
                            AppPrefs.setLanguageChanged(AppClass.getAppContext(), Boolean.FALSE);
                        } else {
                            AppPrefs.setLanguageChanged(AppClass.getAppContext(), Boolean.valueOf(true));
                        }
                        AppPrefs.setSystemLanguage(AppClass.getAppContext(), "en");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static AppClass getInstance() {
        // The cast holds because appContext is only ever assigned this Application.
        return (AppClass) appContext;
    }

    private void registerFonts() {
        try {
            // Four typeface slots get three weights: MONOSPACE 300, DEFAULT and SANS_SERIF 500,
            // SERIF 700. One try covers all four, so a failure skips the remaining overrides.
            FontUtils.overrideFont(this, "MONOSPACE", "fonts/MuseoSans_300.otf");
            FontUtils.overrideFont(this, "DEFAULT", "fonts/MuseoSans_500.otf");
            FontUtils.overrideFont(this, "SERIF", "fonts/MuseoSans_700.otf");
            FontUtils.overrideFont(this, "SANS_SERIF", "fonts/MuseoSans_500.otf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initImageLoader(Context context) {
        try {
            // Four loader threads, up to 20 files on disk, tasks taken first in first out, and
            // images decoded by the SVG-aware decoder. The fuzzy comparator treats cache keys for
            // the same image URI at different sizes as matching.
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context).threadPoolSize(4).diskCacheFileCount(20).memoryCache(new SimilarKeyCache(new ImageMemoryCache(), MemoryCacheUtils.createFuzzyKeyComparator())).tasksProcessingOrder(QueueProcessingType.FIFO).imageDecoder(new SvgBitmapDecoder(false)).writeDebugLogs().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This queue goes through HurlStack with the Tls12SocketFactory; if creating the factory
     * failed, the stack gets null instead.
     */
    private static void initVolleyQueue() {
        volleyQueue = Volley.newRequestQueue(getAppContext(), new HurlStack(null, createSslSocketFactory()));
        // Switches off Volley's debug logging; both init methods set it after building their
        // queue.
        VolleyLog.DEBUG = false;
    }

    private static void initPlainQueue() {
        plainQueue = Volley.newRequestQueue(getAppContext());
        VolleyLog.DEBUG = false;
    }

    /**
     * Lazily builds the queue if onCreate has not, but that build still needs appContext to be
     * set.
     */
    public static RequestQueue getVolleyQueue() {
        if (volleyQueue == null) {
            initVolleyQueue();
        }
        return volleyQueue;
    }

    public static RequestQueue getPlainQueue() {
        if (plainQueue == null) {
            initPlainQueue();
        }
        return plainQueue;
    }

    /**
     * Both checked exceptions from the factory constructor are printed and turned into null.
     */
    private static SSLSocketFactory createSslSocketFactory() {
        try {
            return new Tls12SocketFactory();
        } catch (KeyManagementException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchAlgorithmException e2) {
            e2.printStackTrace();
            return null;
        }
    }

    private void initBranch() {
        // Branch is only started when the build flag enables it; otherwise no Branch instance is
        // created here.
        if (AppFlags.branchEnabled) {
            Branch.getAutoInstance(this);
        }
    }

    public static void updateAnalyticsSession() {
        // Forwards to the analytics handler with the application context, for callers outside this
        // class.
        AnalyticsEventHandler.onUpdateSession(appContext);
    }

    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex has to be installed here, before onCreate, so classes in secondary dex files
        // can load when onCreate runs.
        MultiDex.install(this);
    }

    public void onCreate() {
        super.onCreate();
        // Must come first: the queue builders and every getAppContext user below read this static.
        appContext = this;
        initVolleyQueue();
        initPlainQueue();
        if (AppFlags.messagingEnabled) {
            // Only when messaging is enabled; the SDK is pointed at the URL CLibController returns
            // for "production".
            EngagementSdk.initialize(this, CLibController.getInstance().getMessagingUrl("production"));
        }
        registerFonts();
        AnalyticsTracker.init(this);
        initImageLoader(this);
        // Runs on its own thread, so onCreate continues without waiting for the preference writes.
        updateLanguageAndFlagAsync();
        registerActivityCallbacks();
        initBranch();
        if (SessionPrefs.getStoredStringOrDefault(this, "user_id", null) != null) {
            // Only when a user id is already stored; without one, SessionPrefs returns the null
            // default and this is skipped.
            AppHelper.registerHermesUser();
        }
        AppboyHelper.initialize(this);
    }

    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, so on devices the callbacks stay
        // registered until the process dies.
        ActivityLifecycleCallbacks activityLifecycleCallbacks = this.lifecycleCallbacks;
        if (activityLifecycleCallbacks != null) {
            unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
        super.onTerminate();
    }
}
