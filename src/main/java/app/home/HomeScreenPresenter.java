/*
 * Drives the home screen by requesting home info and a cheers config through ApiRequests and
 * passing results to a HomeScreenCallback. A home response is checked, its categories tiles are
 * cached, its data goes to the callback, and sign-in and validation values are stored in
 * SessionPrefs. Failures report null to the callback, and a 403 error logs the user out. Cheers
 * config responses replace the stored rule tables. A Kaligo sign-in requested through
 * setShowKaligoOnResume waits for the next home load, and Access Travel opens a tokenised URL in a
 * web view dialog.
 */
package app.home;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import analytics.ApiCallback;
import analytics.ApiRequests;
import com.zalmefen.connect.utils.NetworkUtils;

import app.data.lookup.AppHelper;
import app.data.lookup.AppUtils;
import app.data.lookup.CategoryCache;
import app.data.lookup.SessionPrefs;
import app.dialog.KaligoAdvertDialog;
import app.dialog.MessageDialog;
import app.dialog.WebViewDialog;

import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.models.EnumHomeScreenConstants;
import com.zalmefen.connect.models.ModelCheersConfigApiResponce;
import com.zalmefen.connect.models.ModelCheersRule;
import com.zalmefen.connect.models.ModelDeliveryRule;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.ModelHomeScreenInfo;
import com.zalmefen.connect.models.ModelHomeSectionItem;
import com.zalmefen.hcvmentertainer.R;

import java.util.List;

/**
 * Presenter for the home screen: loads home info and the cheers config, handles Kaligo and Access Travel.
 * Uses {@link HomeScreenCallback} to update the view.
 */
public class HomeScreenPresenter {
    /**
     * Used for database setup, dialogs and logout; the dialog paths first check that it is not
     * finishing.
     */
    private Activity activity;
    /**
     * May be null; while it is, a home response is neither delivered nor cached or stored.
     */
    private HomeScreenCallback callback;
    /**
     * One-shot request: the next home load that reaches the Kaligo step with a live activity shows
     * the sign-in and clears it.
     */
    private boolean showKaligoOnResume = false;

    /**
     * onHomeInfoLoaded receives null on every failure path; onCheersRulesChanged fires only after
     * the stored cheers rules are replaced.
     */
    interface HomeScreenCallback {
        void onHomeInfoLoaded(ModelHomeScreenInfo.ModelHomeInfoData homeInfo);
        void onCheersRulesChanged();
    }

    public HomeScreenPresenter(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(HomeScreenCallback callback) {
        this.callback = callback;
    }

    void setShowKaligoOnResume(boolean show) {
        this.showKaligoOnResume = show;
    }

    /**
     * Each rule list is handled on its own: a non-empty list replaces its whole table by deleting
     * all rows and then inserting the list, while a null or empty list leaves the stored rows as
     * they were. Only cheers rules notify the callback.
     */
    private void cacheRules(ModelCheersConfigApiResponce cheersConfigApiResponce) {
        if (cheersConfigApiResponce != null && cheersConfigApiResponce.getData() != null) {
            if (cheersConfigApiResponce.getData().getCheers_rules() != null) {
                List<ModelCheersRule> tempRules = cheersConfigApiResponce.getData().getCheers_rules();
                if (tempRules.size() > 0) {
                    // Replace the stored cheers rules
                    EntertainerDatabaseHandler.init(activity);
                    EntertainerDatabaseHandler.deleteAll(ModelCheersRule.class);
                    EntertainerDatabaseHandler.insertAll(tempRules, ModelCheersRule.class);
                    // Notify listener
                    if(callback != null) {
                        callback.onCheersRulesChanged();
                    }
                }
            }
        }

        if (cheersConfigApiResponce != null && cheersConfigApiResponce.getData() != null) {
            if (cheersConfigApiResponce.getData().getDelivery_rules() != null) {
                List<ModelDeliveryRule> tempRules = cheersConfigApiResponce.getData().getDelivery_rules();
                if (tempRules.size() > 0) {
                    // Replace the stored delivery rules
                    EntertainerDatabaseHandler.init(activity);
                    EntertainerDatabaseHandler.deleteAll(ModelDeliveryRule.class);
                    EntertainerDatabaseHandler.insertAll(tempRules, ModelDeliveryRule.class);
                }
            }
        }
    }

    public void loadCheersConfig() {

        ApiRequests.loadCheersConfig(new ApiCallback() {
            @Override
            public void requestCompleted(Object httpResponce) {
                try {
                    // A null response casts without error and is ignored by cacheRules; a response
                    // of another type throws and is only logged.
                    ModelCheersConfigApiResponce apiResponce = (ModelCheersConfigApiResponce) httpResponce;
                    //cache rules
                    cacheRules(apiResponce);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the home request and then the location info; the response is handled by the anonymous
     * callback below, which reads the presenter's callback field only when the response arrives.
     */
    public void loadHomeScreen() {

        ApiCallback callback = new ApiCallback() {
            @Override
            public void requestCompleted(Object apiResponce) {
                try {
                    ModelHomeScreenInfo info = (ModelHomeScreenInfo) apiResponce;

                    //Check for callback
                    if (HomeScreenPresenter.this.callback != null) {

                        // Sanity checks
                        if (info == null
                                || info.getData() == null) {
                            // Missing data stops here, so no tiles, session values or Kaligo
                            // dialog are touched.
                            HomeScreenPresenter.this.callback.onHomeInfoLoaded(null);
                            return;
                        }

                        //Set categories into cache
                        showCategoryTiles(info.getData());

                        //Provide info
                        HomeScreenPresenter.this.callback.onHomeInfoLoaded(info.getData());

                        //Save kaligo encrypted signin parameter in session
                        if (info.getData() != null) {
                            // Runs after onHomeInfoLoaded, so the view callback sees the previous
                            // stored value if it reads SessionPrefs.
                            SessionPrefs.setKaligoEncryptedString(info.getData().getKaligoEncryptedString());
                        }

                        // Kaligo sign-in pending?
                        if (info.getData() != null && showKaligoOnResume) {
                            // The flag is cleared only when the dialog is actually shown, so a
                            // finishing activity leaves the request pending for a later load.
                            if (!activity.isFinishing()) {
                                showKaligoOnResume = false;
                                showKaligoSignIn(info.getData());
                            }
                        }

                        // Cache validation params
                        if (info.getData() != null) {
                            SessionPrefs.saveValidationParams(
                             info.getData().getValidationParams()
                            );
                        }
                    } else {
                        if (HomeScreenPresenter.this.callback != null) {
                            HomeScreenPresenter.this.callback.onHomeInfoLoaded(null);
                        }
                    }
                } catch (Exception ex) {
                    // Any exception, including a bad cast or a null section list, reports null; if
                    // it is thrown after the data was delivered, the callback gets a second call
                    // with null.
                    if (HomeScreenPresenter.this.callback != null) {
                        HomeScreenPresenter.this.callback.onHomeInfoLoaded(null);
                    }
                    ex.printStackTrace();
                }
            }


            /**
             * Caches the tiles of the categories section
             */
            private void showCategoryTiles(ModelHomeScreenInfo.ModelHomeInfoData value) {
                // Guard validate
                if (value == null) {
                    return;
                }

                // Check all sections
                for (ModelHomeSectionItem item : value.getHomeSections()) {
                    // We are only looking for categories section data
                    if (item.getIdentifier().equalsIgnoreCase(EnumHomeScreenConstants.CATEGORIES.toString())) {
                        // Only the first section whose identifier matches CATEGORIES, ignoring
                        // case, is cached; a null identifier throws and ends in the catch of
                        // requestCompleted.
                        CategoryCache.setCategories(item.getTiles());
                        break;
                    }
                }
            }


            // Reports null first, then logs out when any of three codes is 403, checked as HTTP
            // response, status code, then code; for example an HTTP response of 200 with a status
            // code of 403 still logs out. A null error response only reports null.
            @Override
            public void requestEndedWithErrorResponce(ModelErrorResponce errorResponce) {
                if (HomeScreenPresenter.this.callback != null) {
                    HomeScreenPresenter.this.callback.onHomeInfoLoaded(null);
                }

                if (errorResponce != null) {
                    int errCode = -1;
                    if (errorResponce.getHttp_response() == 403) {
                        errCode = 403;
                    } else if (errorResponce.getStatus_code() == 403) {
                        errCode = 403;
                    } else if (errorResponce.getCode() == 403) {
                        errCode = 403;
                    }

                    if (errCode == 403) {
                        AppHelper.logout(activity);
                    }
                }
            }
        };
        // Location info is sent straight after the request is issued, whatever its outcome.
        ApiRequests.loadHomeScreen(callback);
        AppUtils.sendLocationInfo();
    }

    /**
     * Accepts only "1" or "true" in any case; null data, a null flag, "0" or "yes" all give false.
     */
    static boolean isAccessTravelEnabled(ModelHomeScreenInfo.ModelHomeInfoData homeInfo) {
        return homeInfo != null && homeInfo.getIsAccessTravelEnable() != null
                && (homeInfo.getIsAccessTravelEnable().equalsIgnoreCase("1")
                || homeInfo.getIsAccessTravelEnable().equalsIgnoreCase("true"));
    }

    /**
     * Returns silently unless the activity is live, the network is up, the data is present, Access
     * Travel is enabled, and the URL, member id and token are all non-empty; only the offline case
     * shows a message.
     */
    void showAccessTravel(ModelHomeScreenInfo.ModelHomeInfoData homeInfo) {

        // Guard validate
        if (activity  == null
                || activity.isFinishing()) {
            return;
        } else if (!NetworkUtils.isNetworkAvailable(activity)) {
            // The network is checked before homeInfo, so the offline message appears even when
            // there is no data.
            MessageDialog dlg = new MessageDialog(activity, activity.getResources().getString(R.string.internet_connection_issue));
            dlg.show();
            return;
        }

        // Sanity check
        if (homeInfo == null
                || activity == null
                || activity.isFinishing()) {
            return;
        }

        boolean enabled = isAccessTravelEnabled(homeInfo);

        // Feature visible?
        if (enabled) {
            // Extract required data
            String accessUrl = homeInfo.getAccessUrl();
            String accessMemberId = homeInfo.getAccessMemberId();
            String accessToken = homeInfo.getAccessToken();
            if (accessUrl != null
                    && accessMemberId != null
                    && accessToken != null
                    && !TextUtils.isEmpty(accessUrl)
                    && !TextUtils.isEmpty(accessMemberId)
                    && !TextUtils.isEmpty(accessToken)) {
                // Auto sign-in
                Uri.Builder url = Uri.parse(accessUrl).buildUpon();
                // Parameters are encoded and appended after any query already in the URL, so
                // base?x=1 becomes base?x=1&access_token=T&member_key=M.
                url.appendQueryParameter("access_token", accessToken);
                url.appendQueryParameter("member_key", accessMemberId);

                if(url.toString() != null){
                    // Display access in a WebView dialog
                    WebViewDialog newFragment = new WebViewDialog(activity,url.toString(), new WebViewDialog.WebViewListener() {

                        // All four listener methods are empty, so page errors and closing the
                        // dialog have no effect on the presenter.
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onPageLoaded() {
                        }

                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onClose() {
                        }
                    });
                    newFragment.show();
                }
            }
        }
    }


    /**
     * Shows the Kaligo sign-in, or the getaways dialog when Kaligo travel is not enabled
     */
    void showKaligoSignIn(ModelHomeScreenInfo.ModelHomeInfoData homeInfo) {

        // Does nothing when the data is missing or the activity is gone or finishing.
        if (homeInfo != null

                && activity != null
                && !activity.isFinishing()) {
            String apiEndpoint = homeInfo.getKaligoSignInApiEndpoint();
            String isEnabled = homeInfo.getIsKaligoTravelEnable();
            // Enabled only for "1" or "true" in any case, the same rule as isAccessTravelEnabled.
            boolean enabled = (isEnabled != null)
                    && (isEnabled.equalsIgnoreCase("1") || isEnabled.equalsIgnoreCase("true"));

            // Kaligo sign-in?
            if (apiEndpoint != null && isEnabled != null && enabled) {
                // Supply the sign-in page
                KaligoAdvertDialog advert = new KaligoAdvertDialog(activity, null, apiEndpoint);
                // Reached only when an endpoint is present and travel is enabled; an enabled flag
                // with a null endpoint falls back to the getaways dialog.
                advert.show();
            } else {
                // Getaways fallback
                AppUtils.showGetawaysDialog(activity, null);
            }
        }
    }
}
