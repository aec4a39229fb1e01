/*
 * Builds and sends the app's backend requests as static helpers. Each public method picks an
 * endpoint from ApiUrls, attaches a shared set of session, device and locale fields, and hands the
 * request to ApiClient with a response model class and the caller's callback. Many read requests
 * put every field into the URL query through appendCommonParams or appendCommonQuery and post an
 * empty form map, while writes fill a parameter map through addLanguageParams or addCommonParams.
 * Both paths read SessionPrefs and AppPrefs at call time, so each request carries whatever user,
 * location, currency and language are stored when it is built. A few methods return cart links or
 * a basic-auth string instead, and the auth parts stay cached in two static fields until
 * clearCredentials empties them.
 */
package analytics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.zalmefen.connect.models.CareemPriceResponse;
import com.zalmefen.connect.models.CareemTimeResponse;
import com.zalmefen.connect.models.FriendListModel;
import com.zalmefen.connect.models.KeyValidationScreenContentModel;
import com.zalmefen.connect.models.ModelBuyBackOfferResponse;
import com.zalmefen.connect.models.ModelCheersConfigApiResponce;
import com.zalmefen.connect.models.ModelConfigApiResult;
import com.zalmefen.connect.models.ModelCountriesApiResponce;
import com.zalmefen.connect.models.ModelFilterOptionsItem;
import com.zalmefen.connect.models.ModelFiltersEndPointResult;
import com.zalmefen.connect.models.ModelGetAwayDeeplinkInfo;
import com.zalmefen.connect.models.ModelHomeScreenInfo;
import com.zalmefen.connect.models.ModelLocationApiResponce;
import com.zalmefen.connect.models.ModelLoginResponse;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelMerchentApiResponce;
import com.zalmefen.connect.models.ModelMyProductsResponse;
import com.zalmefen.connect.models.ModelOffersTab;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.models.ModelOutletsApiResult;
import com.zalmefen.connect.models.ModelPlayerResponce;
import app.smiles.SmilesResponse;
import com.zalmefen.connect.models.ModelProductDetailResponce;
import com.zalmefen.connect.models.ModelProductMerchantsApiResponce;
import com.zalmefen.connect.models.ModelProductsApiResult;
import com.zalmefen.connect.models.ModelReceivedOffersApiResult;
import com.zalmefen.connect.models.ModelRedeemptionResponce;
import com.zalmefen.connect.models.ModelRedeemptionValues;
import com.zalmefen.connect.models.ModelRedemptionSummeryResponse;
import com.zalmefen.connect.models.ModelResendEmailApiResponse;
import com.zalmefen.connect.models.ModelSectionedOfferItem;
import com.zalmefen.connect.models.ModelTabsResponce;
import com.zalmefen.connect.models.ModelTravelCountriesResult;
import com.zalmefen.connect.models.ModelUnfriendResponse;
import com.zalmefen.connect.models.ModelUserProfileResponce;
import com.zalmefen.connect.models.ModelVipKeyApiResult;
import com.zalmefen.connect.models.RedemptionHistoryModel;
import com.zalmefen.connect.models.SendOtpApiResponse;
import com.zalmefen.connect.models.TutorialApiResponse;
import com.zalmefen.connect.models.UpdatePhoneApiResponse;
import com.zalmefen.connect.models.UrlConnectionFromField;
import com.zalmefen.connect.models.ValidationModel;
import com.zalmefen.connect.models.VerifyOtpApiResponse;
import com.zalmefen.connect.utils.AppPrefs;
import com.zalmefen.connect.utils.AppsFlyerKeyResolver;
import com.zalmefen.connect.utils.CLibController;
import com.zalmefen.connect.utils.LocationStatus;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.hcvmentertainer.AppClass;
import app.data.lookup.ApiUrls;
import app.data.lookup.SessionPrefs;
import app.offers.map.OffersMapController;
import config.AppFlags;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static and is called on the class itself. Apart from the two cached credential
 * strings, each input comes from the arguments or from stored preferences read again on every
 * call.
 */
public class ApiRequests {

    /**
     * Filled lazily by buildBasicAuth and set back to null by clearCredentials. Null means the
     * value is resolved again on the next buildBasicAuth call.
     */
    private static String authUser;
    /**
     * Same lifecycle as authUser. The two fields are checked separately, so one can be resolved
     * again while the other stays cached.
     */
    private static String authPassword;

    /**
     * All request data travels in the query string built here. The form map handed to ApiClient is
     * empty, and the reply is parsed into ModelLocationApiResponce.
     */
    public static void loadLocations(ApiCallback callback) {
        String url = ApiUrls.getLocationsUrl();

        Uri.Builder builder = Uri.parse(url).buildUpon();
        // Adds language and then the shared session and device fields before the URL is logged, so
        // the logged string matches the URL that is posted.
        appendCommonParams(AppClass.getAppContext(), builder);

        Logger.logInfo("Api", "Location Api" + builder.toString());

        Map<String, String> mParams = new HashMap<>();
        // The true flag is passed straight through, as in every ApiClient call in this class that
        // takes that argument.
        ApiClient.postForm(AppClass.getAppContext(), ModelLocationApiResponce.class,
                builder.toString(), mParams, true, callback);

    }

    /**
     * Posts an empty form to the filters URL, whose query carries the common fields. The URL is
     * logged only after the request has been handed to ApiClient.
     */
    public static void loadFilters(ApiCallback callback) {
        String url = ApiUrls.getFiltersUrl();

        Uri.Builder builder = Uri.parse(url).buildUpon();
        appendCommonParams(AppClass.getAppContext(), builder);
        Map<String, String> mParams = new HashMap<>();

        ApiClient.postForm(AppClass.getAppContext(), ModelFiltersEndPointResult.class,
                builder.toString(), mParams, true, callback);

        Logger.logInfo("Api", "Url : " + builder.toString());

    }

    /**
     * Fetches through getJsonWithCallback rather than posting a form. The reply is parsed into
     * ModelGetAwayDeeplinkInfo.
     */
    public static void loadGetawayDeeplink(String campkey, ApiCallback callback) {
        String url = ApiUrls.getKaligoDeeplinkUrl();

        Uri.Builder builder = Uri.parse(url).buildUpon();
        appendCommonParams(AppClass.getAppContext(), builder);
        // campkey is appended after the common fields under its own key, so it comes last in the
        // query.
        builder.appendQueryParameter("kaligo_location_identifier", campkey);

        ApiClient.getJsonWithCallback(AppClass.getAppContext(), ModelGetAwayDeeplinkInfo.class, builder.toString(), callback);

        Logger.logInfo("Api", "Url : " + builder.toString());
    }

    /**
     * Same country URL as loadTravelCountries, but it goes through appendCommonParams, which adds
     * language only when it is non-null, and it sends no istravel flag.
     */
    public static void loadCountries(ApiCallback callback) {
        String url = ApiUrls.getCountryUrl();

        Uri.Builder builder = Uri.parse(url).buildUpon();
        appendCommonParams(AppClass.getAppContext(), builder);
        Map<String, String> mParams = new HashMap<>();
        ApiClient.postForm(AppClass.getAppContext(), ModelCountriesApiResponce.class,
                builder.toString(), mParams, true, callback);

        Logger.logInfo("Api", "Url : " + builder.toString());
    }

    public static void loadKeyValidationScreen(ApiCallback callback) {
        try {

            String url = ApiUrls.getKeyValidationConfigUrl();

            Uri.Builder builder = Uri.parse(url).buildUpon();
            appendCommonParams(AppClass.getAppContext(), builder);
            // Pins version=1 after the common fields, so the config is requested for that version
            // whatever the app version is.
            builder.appendQueryParameter("version", "1");

            Logger.logInfo("Api", builder.toString());

            Map<String, String> mParams = new HashMap<>();
            ApiClient.postForm(AppClass.getAppContext(),
                    KeyValidationScreenContentModel.class, builder.toString(), mParams, true, callback);
        } catch (Exception e) {
            // Any exception while parsing the URL or building the request is printed and
            // swallowed, and the method then returns without calling the callback.
            e.printStackTrace();
        }
    }

    /**
     * Uses appendCommonQuery directly, so no language parameter is added. It sends through
     * postText without a model class, leaving the reply for the callback to handle.
     */
    public static void loadCustomerPage(String count, String offset, ApiCallback callback) {
        String url = ApiUrls.getUserPurchasesUrl(SessionPrefs.getUserId(AppClass.getAppContext()));

        Uri.Builder builder = Uri.parse(url).buildUpon();
        appendCommonQuery(AppClass.getAppContext(), builder);
        // limit is the page size and offset the start position, both passed through as the
        // caller's strings.
        builder.appendQueryParameter("limit", count);
        builder.appendQueryParameter("offset", offset);

        Map<String, String> mParams = new HashMap<>();
        ApiClient.postText(AppClass.getAppContext(), Request.Method.POST, builder.toString(), mParams, true, callback);

        // Logs only the base URL, without the query built above.
        Logger.logInfo("Api", "Url : " + url);
    }

    /**
     * Loads the user's redemption history from the second history URL, with the common query and
     * an empty form, and parses the reply into RedemptionHistoryModel.
     */
    public static void loadRedemptionHistory(ApiCallback callback) {
        String url = ApiUrls.getRedemptionHistoryUrl2();

        Uri.Builder builder = Uri.parse(url).buildUpon();
        appendCommonParams(AppClass.getAppContext(), builder);

        Map<String, String> mParams = new HashMap<>();
        ApiClient.postForm(AppClass.getAppContext(), RedemptionHistoryModel.class, builder.toString(), mParams, true, callback);

        Logger.logInfo("Api", "Url : " + builder.toString());
    }

    /**
     * Lists merchants for one product, paged by limit and offset and sorted alphabetically. When
     * product, productId and productSku are all null, no product key is sent.
     */
    public static void loadProductMerchants(
            ModelProductsApiResult.Product product,
            String productId, String productSku,
            int limit, int offset,
            ApiCallback callback) {
        String url = ApiUrls.getMerchantsUrl();

        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("sort", "alpha");
        builder.appendQueryParameter("limit", limit + "");
        // product takes precedence even when productId is also given, and its SKU, not its id, is
        // what gets sent; productId is used next, then productSku.
        if (product != null) {
            builder.appendQueryParameter("product_sku", product.getSku());
        } else if (productId != null) {
            builder.appendQueryParameter("product_id", productId);
        } else if (productSku != null) {
            builder.appendQueryParameter("product_sku", productSku);
        }
        builder.appendQueryParameter("offset", offset + "");
        // The common fields are appended last here, so they follow the product and paging keys in
        // the query.
        appendCommonParams(AppClass.getAppContext(), builder);

        // A plain text replace over the whole URL renames the location_id key that the common
        // fields added, e.g. "...&location_id=12&..." becomes "...&location=12&...". Any other
        // occurrence of that text in the URL is rewritten the same way. This must run after
        // appendCommonParams, which is where location_id comes from.
        String urlUpdated = builder.toString().replace("location_id", "location");

        Map<String, String> mParams = new HashMap<>();
        ApiClient.postForm(AppClass.getAppContext(), ModelProductMerchantsApiResponce.class,
                urlUpdated, mParams, true, callback);

        Logger.logInfo("Api", "Url : " + urlUpdated);

    }

    /**
     * Same URL and common query as loadSmiles. Only the model class the reply is parsed into
     * differs.
     */
    public static void loadPlayer(ApiCallback callback) {
        String url = ApiUrls.getCurrentUserUrl();

        Uri.Builder builder = Uri.parse(url).buildUpon();
        appendCommonParams(AppClass.getAppContext(), builder);

        Map<String, String> mParams = new HashMap<>();
        ApiClient.postForm(AppClass.getAppContext(), ModelPlayerResponce.class,
                builder.toString(), mParams, true, callback);

        Logger.logInfo("Api", "Url : " + builder.toString());
    }

    /**
     * The member's smiles (balance, expired smiles and the rewards), from the same player reply.
     */
    public static void loadSmiles(ApiCallback callback) {
        String url = ApiUrls.getCurrentUserUrl();

        Uri.Builder builder = Uri.parse(url).buildUpon();
        appendCommonParams(AppClass.getAppContext(), builder);

        Map<String, String> mParams = new HashMap<>();
        // Parses the same player reply into SmilesResponse. Unlike loadPlayer, nothing is logged.
        ApiClient.postForm(AppClass.getAppContext(), SmilesResponse.class,
                builder.toString(), mParams, true, callback);
    }

    /**
     * Buys a smiles reward: its apiparams, with the common fields, to the smiles purchase URL.
     */
    public static void buySmilesReward(Context mContext, Map<String, String> apiParams, ApiCallback callback) {
        // The common fields go in first so that any key also present in apiParams is overwritten
        // by the caller's value.
        Map<String, String> params = new HashMap<>();
        addCommonParams(mContext, params);
        params.putAll(apiParams);
        ApiClient.postForm(mContext, ModelBuyBackOfferResponse.class, ApiUrls.getSmilesPurchaseUrl(),
                params, true, callback);
    }

    /**
     * Posts only the language and common session fields to the logout URL through postText. The
     * log line prints those params, session fields included.
     */
    public static void loadBaseParams(Context context, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        addLanguageParams(context, params);
        ApiClient.postText(context, Request.Method.POST, ApiUrls.getLogoutUrl(), params, true, callback);
        Logger.logInfo("Api", "Url : " + ApiUrls.getLogoutUrl()
                + " Params:" + params.toString());

    }

    /**
     * Resolves the merchant from outletItem's merchant first, then merchant, then merchantId. When
     * none is available, url stays null and the method returns without a request or a callback.
     */
    public static void loadMerchantOffers(ModelOutletItem outletItem, ModelMerchant merchant, String merchantId,
                                          String outletId, String category, ApiCallback callback) {
        String url = null;
        if (outletItem != null && outletItem.getMerchant() != null) {
            // The numeric id is joined with "" to make the text that the URL getter takes.
            url = ApiUrls.getMerchantUrl(outletItem.getMerchant().getId() + "");
        } else if (merchant != null) {
            url = ApiUrls.getMerchantUrl(merchant.getId() + "");
        } else if (merchantId != null) {
            url = ApiUrls.getMerchantUrl(merchantId);
        }
        if (url != null) {
            try {
                Uri.Builder builder = Uri.parse(url).buildUpon();
                appendCommonParams(AppClass.getAppContext(), builder);
                // lat and lng are the last coordinates stored in AppPrefs. They are sent whether
                // or not location access is currently on.
                builder.appendQueryParameter("lat", AppPrefs.getLatitude(AppClass.getAppContext()));
                builder.appendQueryParameter("lng", AppPrefs.getLongitude(AppClass.getAppContext()));
                // Uses the same precedence as the URL choice above, so merchant_id always matches
                // the merchant in the path.
                if (outletItem != null && outletItem.getMerchant() != null) {
                    builder.appendQueryParameter("merchant_id", outletItem.getMerchant().getId() + "");
                } else if (merchant != null) {
                    builder.appendQueryParameter("merchant_id", merchant.getId() + "");
                } else if (merchantId != null) {
                    builder.appendQueryParameter("merchant_id", merchantId);
                }
                if (outletId != null) {
                    // Only the exact value BuyMore changes the request, asking for offers that are
                    // not redeemable. Any other outletId has no effect on the request.
                    if (outletId.equals("BuyMore")) {
                        builder.appendQueryParameter("redeemability", "not_redeemable");
                    }
                }
                if (category != null) {
                    builder.appendQueryParameter("category", category);
                }
                // Live offers are requested on every call; the value is the text "true".
                builder.appendQueryParameter("is_live_offers_enabled", String.valueOf(true));

                Map<String, String> mParams = new HashMap<>();
                ApiClient.postForm(AppClass.getAppContext(), ModelMerchentApiResponce.class,
                        builder.toString(), mParams, true, callback);

                Logger.logInfo("Api", "Url : " + builder.toString());

            } catch (Exception e) {
                // Failures while building the URL are printed and swallowed, and the callback is
                // not invoked from here.
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts through postText to the validates URL. validateEmail hits the same URL but parses the
     * reply into ValidationModel and leaves out the activation flags.
     */
    public static void postEmailActivation(Context mContext, String emailId, String key, boolean branchActivation,
                                           ApiCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            addLanguageParams(mContext, params);

            // Puts language again after addLanguageParams, with the same stored value. The
            // wlcompany value set by the common fields is put again afterwards.
            params.put("language", AppPrefs.getSystemLanguage(mContext));
            params.put("wlcompany", "examplecorp");
            params.put("email", emailId);
            params.put("key", key);
            // using_branch_activation is sent only when the flag is set. When it is false, the key
            // is left out rather than sent as false.
            if (branchActivation) {
                params.put("using_branch_activation", "true");
            }
            // afterlogin is sent as true on every call.
            params.put("afterlogin", "true");

            ApiClient.postText(mContext, Request.Method.POST, ApiUrls.getValidatesUrl(), params, true, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other outlet loaders, this one takes explicit coordinates and sends them only
     * when alpha is true, while sort is fixed to default. Tab params, category, paging and radius
     * go in the query, and the selected filters go as the JSON body from buildFilterJson, which is
     * null when no filters are given.
     */
    public static void loadOutletsByLocation(boolean alpha, double lat, double lng, String category,
                                             List<ModelFilterOptionsItem> filterItems, ModelOffersTab tabItem,
                                             String limit, String offset, String radius, ApiCallback callback) {
        String url = ApiUrls.getOutletsUrl();

        Uri.Builder builder = Uri.parse(url).buildUpon();
        appendCommonParams(AppClass.getAppContext(), builder);
        builder.appendQueryParameter("sort", "default");
        if (alpha) {
            builder.appendQueryParameter("lat", lat + "");
            builder.appendQueryParameter("lng", lng + "");
        }
        // Each tab param is appended in the map's iteration order. A null value becomes the text
        // "null" through String.valueOf.
        if (tabItem != null && tabItem.getParams() != null) {
            for (Map.Entry<String, String> entry : tabItem.getParams().entrySet()) {
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }

        JSONObject filterObj = buildFilterJson(filterItems);

        // category, limit, offset and radius come after the tab params, so a tab param with one of
        // these keys appears twice in the query.
        builder.appendQueryParameter("category", category);
        builder.appendQueryParameter("limit", limit + "");
        builder.appendQueryParameter("offset", offset + "");
        builder.appendQueryParameter("radius", radius + "");

        Map<String, String> mParams = new HashMap<>();
        // The request is tagged with OffersMapController's class name, and the filter JSON is
        // passed to ApiClient along with it.
        ApiClient.postJsonWithTag(AppClass.getAppContext(), OffersMapController.class.getName(),
                ModelOutletsApiResult.class, builder.toString(), mParams, true, filterObj, callback);

        Logger.logInfo("Api", "Url : " + builder.toString());

    }

    /**
     * Reads the near-me and alpha switches from SessionPrefs instead of taking them as arguments.
     * It then asks for shared outlets of every redeemability.
     */
    public static void loadSharedOutlets(String limit, String offset, ApiCallback callback) {
        boolean nearMe = false;
        if (SessionPrefs.isNearMeFilterOn(AppClass.getAppContext())) {
            nearMe = true;
        }
        boolean alpha = false;
        if (SessionPrefs.isAlphaFilterOn(AppClass.getAppContext())) {
            alpha = true;
        }
        String url = ApiUrls.getOutletsUrl();

        Uri.Builder builder = Uri.parse(url).buildUpon();
        appendCommonParams(AppClass.getAppContext(), builder);
        String lat = AppPrefs.getLatitude(AppClass.getAppContext());
        String lon = AppPrefs.getLongitude(AppClass.getAppContext());

        boolean locationStax = LocationStatus.isLocationEnabled(AppClass.getAppContext());
        // The sort is chosen in order. With alpha on and location on, it is sort=alpha plus
        // coordinates. Otherwise, with near-me on and location on, it is sort=default plus
        // coordinates. Anything else gives sort=alpha with no coordinates. For example, alpha off,
        // near-me on and location off lands in the last branch: sort=alpha and no lat or lng.
        if (alpha && locationStax) {
            builder.appendQueryParameter("sort", "alpha");
            builder.appendQueryParameter("lat", lat);
            builder.appendQueryParameter("lng", lon);
        } else if (nearMe && locationStax) {
            builder.appendQueryParameter("sort", "default");
            builder.appendQueryParameter("lat", lat);
            builder.appendQueryParameter("lng", lon);
        } else {
            builder.appendQueryParameter("sort", "alpha");
        }

        // isshared=true limits the list to shared outlets, and redeemability=All asks for every
        // redeemability state.
        builder.appendQueryParameter("isshared", "true");
        builder.appendQueryParameter("redeemability", "All");

        builder.appendQueryParameter("limit", limit + "");
        builder.appendQueryParameter("offset", offset + "");
        Map<String, String> mParams = new HashMap<>();
        ApiClient.postForm(AppClass.getAppContext(), ModelOutletsApiResult.class,
                builder.toString(), mParams, true, callback);

        Logger.logInfo("Api", "Url : " + builder.toString());
    }

    /**
     * Loads one product's details into ModelProductDetailResponce, with the common query and an
     * empty form.
     */
    public static void loadProductDetail(ModelProductsApiResult.Product product, String productId, ApiCallback callback) {
        String url = ApiUrls.getProductDetailsUrl();

        try {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            appendCommonParams(AppClass.getAppContext(), builder);
            // product's numeric id takes precedence; without a product, productId is sent as
            // given.
            if (product != null) {
                builder.appendQueryParameter("product_id", product.getId() + "");
            } else {
                builder.appendQueryParameter("product_id", productId);
            }

            Map<String, String> mParams = new HashMap<>();
            ApiClient.postForm(AppClass.getAppContext(), ModelProductDetailResponce.class, builder.toString(), mParams, true, callback);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The URL is built from the stored user id. The query carries only the common fields.
     */
    public static void loadUserProfile(ApiCallback callback) {
        String url = ApiUrls.getUsersByIdsUrl(SessionPrefs.getUserId(AppClass.getAppContext()));

        Uri.Builder builder = Uri.parse(url).buildUpon();
        appendCommonParams(AppClass.getAppContext(), builder);

        Logger.logInfo("Api", builder.toString());

        Map<String, String> mParams = new HashMap<>();
        ApiClient.postForm(AppClass.getAppContext(), ModelUserProfileResponce.class,
                builder.toString(), mParams, true, callback);
    }

    /**
     * Uses the passed Activity both for reading the common fields and as the ApiClient context.
     * Exceptions are printed and swallowed.
     */
    public static void loadReceivedOffers(Activity context, ApiCallback callback) {
        try {


            String url = ApiUrls.getSharingReceivedOffersUrl();

            Uri.Builder builder = Uri.parse(url).buildUpon();
            appendCommonParams(context, builder);

            Map<String, String> mParams = new HashMap<>();
            ApiClient.postForm(context, ModelReceivedOffersApiResult.class,
                    builder.toString(), mParams, true, callback);

            Logger.logInfo("Api", "Url : " + builder.toString());
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    public static void postById(String id, ApiCallback callback) {
        try {
            String url = ApiUrls.getUserByIdUrl(id);

            // Posts an empty map to the single-user URL, with no common, session or language
            // fields, and sends it through postText.
            Map<String, String> mParams = new HashMap<>();
            ApiClient.postText(AppClass.getAppContext(), Request.Method.POST, url, mParams, true, callback);

            Logger.logInfo("Api", "Url : " + url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void postRedemption(Map<String, String> mParams, boolean isRetryRequire, ApiCallback callback) {
        // The caller's map is changed in place: device model and language are added to it before
        // sending. With a null map nothing is added, and null is passed on to ApiClient.
        if (mParams != null) {
            mParams.put("device_model", getDeviceModel());
            mParams.put("device_language", AppPrefs.getSystemLanguage(AppClass.getAppContext()));
        }
        // Language and app version are joined into the URL by string concatenation, not through
        // Uri.Builder, so this code does not URL-encode them.
        String redemptionUrl = ApiUrls.getRedemptionsUrl() + "?language=" + AppPrefs.getSystemLanguage(AppClass.getAppContext()) + "&app_version=" + AppUtils.getAppVersion();
        // When retry is requested, 20000 is passed to postFormWithRetry; otherwise the plain
        // postForm path is used. Both parse the reply into ModelRedeemptionResponce.
        if (isRetryRequire) {
            ApiClient.postFormWithRetry(AppClass.getAppContext(), 20000, ModelRedeemptionResponce.class, redemptionUrl,
                    mParams, true, callback);
        } else {
            ApiClient.postForm(AppClass.getAppContext(), ModelRedeemptionResponce.class,
                    redemptionUrl, mParams, true, callback);
        }
        Logger.logInfo("Api", redemptionUrl);
    }

    /**
     * Flattens the list into indexed form keys, one set per item. For example, two items give
     * offer_id[0], offer_id[1], outlet_id[0], outlet_id[1] and so on. An empty list sends only the
     * language, common and device fields.
     */
    public static void postRedemptionValues(List<ModelRedeemptionValues> redemptionValues, ApiCallback callback) {
        String languageCode = AppPrefs.getSystemLanguage(AppClass.getAppContext());
        String redemptionSyncUrl = ApiUrls.getRedemptionsSyncUrl(languageCode);
        Map<String, String> params = new HashMap<>();
        addLanguageParams(AppClass.getAppContext(), params);

        // The index i is the item's position in the list, so item k's fields all share the suffix
        // [k].
        for (int i = 0; i < redemptionValues.size(); i++) {
            params.put("offer_id[" + i + "]", redemptionValues.get(i).getOffer_id());
            params.put("outlet_id[" + i + "]", redemptionValues.get(i).getOutlet_id());
            params.put("merchant_id[" + i + "]", redemptionValues.get(i).getMerchant_id());
            params.put("quantity[" + i + "]", redemptionValues.get(i).getQuantity());
            params.put("is_shared[" + i + "]", redemptionValues.get(i).getIsshared());
            // Missing coordinates are sent as empty strings, so every index still carries a
            // longitude and a latitude key.
            if (redemptionValues.get(i).getLng() != null) {
                params.put("longitude[" + i + "]", redemptionValues.get(i).getLng());
            } else {
                params.put("longitude[" + i + "]", "");
            }
            if (redemptionValues.get(i).getLat() != null) {
                params.put("latitude[" + i + "]", redemptionValues.get(i).getLat());
            } else {
                params.put("latitude[" + i + "]", "");
            }
            params.put("redemption_code[" + i + "]", redemptionValues.get(i).getRedeemption_ref_no());
            params.put("transaction_id[" + i + "]", redemptionValues.get(i).getTransaction_id());
            params.put("product_id[" + i + "]", redemptionValues.get(i).getProduct_id());
            params.put("time_zone[" + i + "]", redemptionValues.get(i).getTime_zone());
            params.put("redemption_time[" + i + "]", redemptionValues.get(i).getRedemption_time());
        }
        // The device fields are put after the loop and the common fields, so they replace any
        // same-named session entry.
        params.put("device_model", getDeviceModel());
        params.put("device_language", languageCode);

        ApiClient.postText(AppClass.getAppContext(), Request.Method.POST, redemptionSyncUrl, params, true,
                callback);
        Logger.logInfo("Api", "Url : " + redemptionSyncUrl + " Params:" + params.toString());
    }

    public static void loadRedemptionSummary(boolean monthly, ApiCallback callback) {

        String url = ApiUrls.getRedemptionSummaryUrl();

        Uri.Builder builder = Uri.parse(url).buildUpon();
        appendCommonParams(AppClass.getAppContext(), builder);

        // monthly chooses by_month; otherwise the summary is grouped by_year.
        if (monthly) {
            builder.appendQueryParameter("summary_type", "by_month");
        } else {
            builder.appendQueryParameter("summary_type", "by_year");
        }

        Logger.logInfo("Api", "RedemptionSummery Api" + builder.toString());
        Map<String, String> mParams = new HashMap<>();
        ApiClient.postForm(AppClass.getAppContext(), ModelRedemptionSummeryResponse.class,
                builder.toString(), mParams, true, callback);
    }

    public static void loadFilteredOutlets(boolean alpha, boolean nearMe,
                                           String category, int limit, int offset,
                                           String outlet, String urlExtension, ApiCallback callback) {
        String url = ApiUrls.getOutletsUrl();
        Uri.Builder builder = Uri.parse(url).buildUpon();
        String lat = "";
        String lng = "";
        appendCommonParams(AppClass.getAppContext(), builder);
        lat = AppPrefs.getLatitude(AppClass.getAppContext());
        lng = AppPrefs.getLongitude(AppClass.getAppContext());
        boolean locationEnable = LocationStatus.isLocationEnabled(AppClass.getAppContext());
        // Applies the same three-way sort rule as loadSharedOutlets, but driven by the alpha and
        // nearMe arguments.
        if (alpha && locationEnable) {
            builder.appendQueryParameter("sort", "alpha");
            builder.appendQueryParameter("lat", lat);
            builder.appendQueryParameter("lng", lng);
        } else if (nearMe && locationEnable) {
            builder.appendQueryParameter("sort", "default");
            builder.appendQueryParameter("lat", lat);
            builder.appendQueryParameter("lng", lng);
        } else {
            builder.appendQueryParameter("sort", "alpha");
        }

        if (category != null) {
            builder.appendQueryParameter("category", category);
        }
        builder.appendQueryParameter("limit", limit + "");
        builder.appendQueryParameter("offset", offset + "");

        if (outlet != null) {
            // Only the exact value MoreSAOffers adds is_more_sa=true. No other value of outlet is
            // sent.
            if (outlet.equals("MoreSAOffers")) {
                builder.appendQueryParameter("is_more_sa", "true");
            }
        }

        String urlSpecific;
        // urlExtension is raw query text added after the built query. It is trimmed, then spaces
        // become %20 and ampersands become %26, so it cannot split on & into extra parameters. For
        // example, " type=a b&c " becomes "type=a%20b%26c", and the URL ends with
        // "&type=a%20b%26c". Other characters, such as =, pass through unchanged.
        if (urlExtension != null) {
            urlExtension = urlExtension.trim();
            urlExtension = urlExtension.replace(" ", "%20");
            urlExtension = urlExtension.replace("&", "%26");
            // Locale.ENGLISH keeps the format independent of the device locale. Only %s is used,
            // so the string is joined as is with an & between the two parts.
            urlSpecific = String.format(Locale.ENGLISH, "%s&%s", builder.toString(), urlExtension);
        } else {
            urlSpecific = builder.toString();
        }


        Logger.logInfo("Api", "Url : " + urlSpecific);

        Map<String, String> mParams = new HashMap<>();
        ApiClient.postForm(AppClass.getAppContext(), ModelOutletsApiResult.class,
                urlSpecific, mParams, true, callback);

    }

    /**
     * Searches outlets by name, paged by limit and offset. The sort and coordinates follow the
     * same three-way rule as the other outlet loaders, driven by alpha and nearMe.
     */
    public static void searchOutlets(boolean alpha, boolean nearMe,
                                     String outlet, int limit, int offset,
                                     ApiCallback callback) {
        String url = ApiUrls.getOutletsUrl();

        Uri.Builder builder = Uri.parse(url).buildUpon();
        appendCommonParams(AppClass.getAppContext(), builder);
        String lat = AppPrefs.getLatitude(AppClass.getAppContext());
        String lng = AppPrefs.getLongitude(AppClass.getAppContext());
        boolean locationEnable = LocationStatus.isLocationEnabled(AppClass.getAppContext());
        if (alpha && locationEnable) {
            builder.appendQueryParameter("sort", "alpha");
            builder.appendQueryParameter("lat", lat);
            builder.appendQueryParameter("lng", lng);
        } else if (nearMe && locationEnable) {
            builder.appendQueryParameter("sort", "default");
            builder.appendQueryParameter("lat", lat);
            builder.appendQueryParameter("lng", lng);
        } else {
            builder.appendQueryParameter("sort", "alpha");
        }


        // The search text goes in unchanged, and Uri.Builder encodes it. query_type=name marks it
        // as a name search.
        builder.appendQueryParameter("query", outlet);
        builder.appendQueryParameter("query_type", "name");

        builder.appendQueryParameter("limit", limit + "");
        builder.appendQueryParameter("offset", offset + "");

        Map<String, String> mParams = new HashMap<>();

        ApiClient.postForm(AppClass.getAppContext(), ModelOutletsApiResult.class,
                builder.toString(), mParams, true, callback);

        Logger.logInfo("Api", "Url : " + builder.toString());

    }

    /**
     * Name search with category, filters and paging. Every stored value is read through the passed
     * context, and the caller's tag is passed to postJsonWithTag together with the filter JSON.
     */
    public static void searchOutletsWithQuery(Context context, String tag, String subCategory,
                                              boolean alpha, boolean nearMe,
                                              List<ModelFilterOptionsItem> filterItems,
                                              String category, String query, String limit,
                                              String offset, ApiCallback callback) {
        String url = ApiUrls.getOutletsUrl();

        Uri.Builder builder = Uri.parse(url).buildUpon();
        appendCommonParams(context, builder);
        String lat = AppPrefs.getLatitude(context);
        String lng = AppPrefs.getLongitude(context);
        boolean locationStax = LocationStatus.isLocationEnabled(context);
        if (alpha && locationStax) {
            builder.appendQueryParameter("sort", "alpha");
            builder.appendQueryParameter("lat", lat);
            builder.appendQueryParameter("lng", lng);
        } else if (nearMe && locationStax) {
            builder.appendQueryParameter("sort", "default");
            builder.appendQueryParameter("lat", lat);
            builder.appendQueryParameter("lng", lng);
        } else {
            builder.appendQueryParameter("sort", "alpha");
        }

        // The filter JSON is null when filterItems is null or empty, and it is sent as the body,
        // not in the query.
        JSONObject filterObj = buildFilterJson(filterItems);

        if (category != null) {
            builder.appendQueryParameter("category", category);
        }

        builder.appendQueryParameter("query", query);
        builder.appendQueryParameter("query_type", "name");
        builder.appendQueryParameter("limit", limit + "");
        // subCategory, when given, is sent under the merchant_id key.
        if (subCategory != null) {
            builder.appendQueryParameter("merchant_id", subCategory);
        }
        builder.appendQueryParameter("offset", offset + "");

        Map<String, String> mParams = new HashMap<>();
        ApiClient.postJsonWithTag(context, tag, ModelOutletsApiResult.class,
                builder.toString(), mParams, true, filterObj, callback);

        Logger.logInfo("Api", "Url :" + builder.toString());
    }

    public static void loadReceivedOffersAll(Activity context, ApiCallback callback) {
        try {
            // Uses the sharing send-offers URL but parses the reply into the same
            // ModelReceivedOffersApiResult as loadReceivedOffers. The log line prints the URL
            // before the query was added.
            String url = ApiUrls.getSharingSendOffersUrl();

            Uri.Builder builder = Uri.parse(url).buildUpon();
            appendCommonParams(context, builder);
            Map<String, String> mParams = new HashMap<>();
            ApiClient.postForm(context, ModelReceivedOffersApiResult.class,
                    builder.toString(), mParams, true, callback);

            Logger.logInfo("Api", "Url : " + url);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void loadCart(ApiCallback callback) {
        // Sends only when a user id is stored; with no id the method returns without calling the
        // callback. The request posts the language and common fields to the URL returned by
        // getAppboyFeedUrl.
        String customerId = SessionPrefs.getUserId(AppClass.getAppContext());
        if (customerId != null) {
            Map<String, String> params = new HashMap<>();
            addLanguageParams(AppClass.getAppContext(), params);
            ApiClient.postText(AppClass.getAppContext(), Request.Method.POST,
                    ApiUrls.getAppboyFeedUrl(), params, true, callback);

        }
    }

    /**
     * Builds a purchase of one offer on the same URL as buySmilesReward.
     */
    public static void requestBuyBackOffer(Context mContext, ModelSectionedOfferItem offerItem,
                                           ModelMerchant merchantItem, ApiCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            addCommonParams(mContext, params);
            // The offer's burn value goes as points and its pay-back action id as app_action_id;
            // merchant_id is added only when a merchant is given.
            params.put("offer_id", String.valueOf(offerItem.getOffer_id()));
            if (merchantItem != null) {
                params.put("merchant_id", String.valueOf(merchantItem.getId()));
            }
            // product_id is added only when the offer has section details with a positive product
            // id. Zero or a negative value means no product is sent.
            if (offerItem.getSectionDetail() != null && offerItem.getSectionDetail().getProduct_id() > 0) {
                params.put("product_id", String.valueOf(offerItem.getSectionDetail().getProduct_id()));
            }
            params.put("points", String.valueOf(offerItem.getSmiles_burn_value()));
            params.put("app_action_id", String.valueOf(offerItem.getOffer_pay_back_app_action_id()));
            ApiClient.postForm(mContext, ModelBuyBackOfferResponse.class, ApiUrls.getSmilesPurchaseUrl(),
                    params, true, callback);


        } catch (Exception e) {
            // Any exception while building the params is printed, and the callback is not reached
            // from here.
            e.printStackTrace();
        }

    }

    /**
     * Adds language by hand after the common query and then istravel=true. It uses the same
     * country URL as loadCountries and parses the reply into ModelTravelCountriesResult.
     */
    public static void loadTravelCountries(ApiCallback callback) {
        String url = ApiUrls.getCountryUrl();

        Uri.Builder builder = Uri.parse(url).buildUpon();
        appendCommonQuery(AppClass.getAppContext(), builder);
        String language = AppPrefs.getSystemLanguage(AppClass.getAppContext());
        builder.appendQueryParameter("language", language);
        builder.appendQueryParameter("istravel", "true");
        Map<String, String> mParams = new HashMap<>();
        ApiClient.postForm(AppClass.getAppContext(), ModelTravelCountriesResult.class,
                builder.toString(), mParams, true, callback);
        Logger.logInfo("Api", "Url : " + builder.toString());
    }

    /**
     * Posts credentials and device identity to the sessions URL and parses the reply as
     * ModelLoginResponse. The three acceptance flags are sent as 1. __gct, mobile_phone,
     * device_install_token and app_version are sent only when present.
     */
    public static void loginUser(Activity mContext, String force_login, String email,
                                 String password, String vipKey, String __gct, String phoneNumber,
                                 ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The common fields go first, so every put below replaces a stored session entry that has
        // the same key.
        addCommonParams(mContext, params);
        params.put("email", email);
        params.put("password", password);
        if (phoneNumber != null) {
            params.put("mobile_phone", phoneNumber);
        }
        if (__gct != null && !__gct.equalsIgnoreCase("")) {
            params.put("__gct", __gct);
        }
        params.put("force_login", force_login);
        params.put("device_os", "android");
        params.put("device_model", getDeviceModel());
        // device_uid and device_key both carry the same ANDROID_ID, or an empty string if it could
        // not be read.
        params.put("device_uid", getAndroidId(mContext));
        params.put("device_key", getAndroidId(mContext));
        params.put("terms_acceptance", "1");
        params.put("is_user_agreement_accepted", "1");
        params.put("is_privacy_policy_accepted", "1");
        params.put("language", AppPrefs.getSystemLanguage(mContext));
        // The install token is sent only when SessionPrefs has one.
        String deviceInstallToken = SessionPrefs.getDeviceInstallationToken(mContext);
        if (deviceInstallToken != null) {
            params.put("device_install_token", deviceInstallToken);
        }
        if (vipKey != null && !vipKey.equals("")) {
            params.put("vip_key", vipKey);
        }
        String versionString = AppUtils.getAppVersion();
        if (versionString != null) {
            params.put("app_version", versionString);
        }

        // A non-empty vipKey is sent under both vip_key and key. The second put of vip_key uses
        // the same value, so the map still holds one entry for it.
        if (vipKey != null && !vipKey.equals("")) {
            params.put("vip_key", vipKey);
            params.put("key", vipKey);
        }
        // The flag is sent as its toString() text.
        params.put("using_branch_activation", AppFlags.branchActivation.toString());


        ApiClient.postForm(mContext, ModelLoginResponse.class, ApiUrls.getSessionsUrl(),
                params, true, callback);
    }

    public static void loadTutorial(Context mContext, ApiCallback callback) {
        String url = ApiUrls.getTutorialUrl();

        Uri.Builder builder = Uri.parse(url).buildUpon();
        appendCommonQuery(AppClass.getAppContext(), builder);
        builder.appendQueryParameter("device_key", getAndroidId(mContext));
        builder.appendQueryParameter("language", AppPrefs.getSystemLanguage(mContext));
        Map<String, String> mParams = new HashMap<>();
        ApiClient.postForm(AppClass.getAppContext(), TutorialApiResponse.class,
                builder.toString(), mParams, true, callback);

    }

    /**
     * Same fields and endpoint as loginUser, built in a slightly different order. Put order in a
     * HashMap only matters when a later put replaces an earlier value under the same key.
     */
    public static void loginWithCredentials(Activity mContext, String force_login, String email,
                                            String password, String vipKey, String gct, String phone_number,
                                            boolean isConfirmPhone, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        addCommonParams(mContext, params);
        params.put("email", email);
        params.put("password", password);
        if (gct != null && !gct.equalsIgnoreCase("")) {
            params.put("__gct", gct);
        }
        params.put("force_login", force_login);
        if (phone_number != null) {
            params.put("mobile_phone", phone_number);
        }
        params.put("device_os", "android");
        params.put("device_model", getDeviceModel());
        params.put("device_uid", getAndroidId(mContext));
        params.put("device_key", getAndroidId(mContext));
        params.put("terms_acceptance", "1");
        params.put("is_user_agreement_accepted", "1");
        params.put("is_privacy_policy_accepted", "1");
        params.put("language", AppPrefs.getSystemLanguage(mContext));

        String deviceInstallToken = SessionPrefs.getDeviceInstallationToken(mContext);
        if (deviceInstallToken != null) {
            params.put("device_install_token", deviceInstallToken);
        }

        if (vipKey != null && !vipKey.equals("")) {
            params.put("vip_key", vipKey);
        }

        String versionString = AppUtils.getAppVersion();
        if (versionString != null) {
            params.put("app_version", versionString);
        }

        if (vipKey != null && !vipKey.equals("")) {
            params.put("vip_key", vipKey);
            params.put("key", vipKey);
        }
        params.put("using_branch_activation", AppFlags.branchActivation.toString());
        ApiClient.postForm(mContext, ModelLoginResponse.class, ApiUrls.getSessionsUrl(),
                params, true, callback);
    }

    /**
     * Removes a friend by id through the unfriend URL and parses the reply into
     * ModelUnfriendResponse. Exceptions are printed and swallowed.
     */
    public static void removeFriend(Context mContext, String friendId, ApiCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            addLanguageParams(mContext, params);
            params.put("friend_id", friendId);
            ApiClient.postForm(mContext, ModelUnfriendResponse.class, ApiUrls.getUnfriendUrl(),
                    params, true, callback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the sessions URL and parses the reply as ModelLoginResponse, as the login methods
     * do. email and phoneNumber are each optional, and receiveSmsUpdate goes as sms_promotions
     * only when it is non-null.
     */
    public static void registerUser(Context mContext, String force_login, String email,
                                    String phoneNumber, String password, String vipKey,
                                    String receiveSmsUpdate, String gct, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The common fields go first, so the explicit puts below replace any same-named stored
        // session entry.
        addCommonParams(mContext, params);
        if (email != null) {
            params.put("email", email);
        }
        if (phoneNumber != null) {
            params.put("mobile_phone", phoneNumber);
        }
        params.put("password", password);
        params.put("force_login", force_login);

        if (gct != null && !gct.equalsIgnoreCase("")) {
            params.put("__gct", gct);
        }
        params.put("device_os", "android");
        params.put("device_model", getDeviceModel());
        params.put("device_uid", getAndroidId(mContext));
        params.put("device_key", getAndroidId(mContext));
        params.put("terms_acceptance", "1");
        params.put("is_user_agreement_accepted", "1");
        params.put("is_privacy_policy_accepted", "1");

        if (receiveSmsUpdate != null) {
            params.put("sms_promotions", receiveSmsUpdate);
        }
        params.put("language", AppPrefs.getSystemLanguage(mContext));

        String deviceInstallToken = SessionPrefs.getDeviceInstallationToken(mContext);
        if (deviceInstallToken != null) {
            params.put("device_install_token", deviceInstallToken);
        }

        if (vipKey != null && !vipKey.equals("")) {
            params.put("vip_key", vipKey);
        }

        String versionString = AppUtils.getAppVersion();
        if (versionString != null) {
            params.put("app_version", versionString);
        }

        if (vipKey != null && !vipKey.equals("")) {
            params.put("vip_key", vipKey);
            params.put("key", vipKey);
        }

        params.put("using_branch_activation", AppFlags.branchActivation.toString());


        ApiClient.postForm(mContext, ModelLoginResponse.class, ApiUrls.getSessionsUrl(),
                params, true, callback);

    }

    /**
     * Posts the email and key to the validates URL and parses the reply into ValidationModel. The
     * URL and the full params are logged afterwards.
     */
    public static void validateEmail(Context mContext, String emailId,
                                     String key, ApiCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            addLanguageParams(mContext, params);
            params.put("email", emailId);
            params.put("key", key);

            ApiClient.postForm(mContext, ValidationModel.class, ApiUrls.getValidatesUrl(),
                    params, true, callback);

            Logger.logInfo("Api", ApiUrls.getValidatesUrl());
            Logger.logInfo("Api", "params : " + params.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads one offer tab's outlets. Near-me and alpha come from SessionPrefs, and the tab params
     * and filter JSON are added. The tab's section_type, or -1 when the tab has no params, becomes
     * the request tag as text; for example, section type 3 gives the tag "3".
     */
    public static void loadOffersTab(Context context, ModelOffersTab offerTabItem, String category,
                                     String cUrl, List<ModelFilterOptionsItem> filterItems,
                                     int limit, int offset, ApiCallback callback) {
        String url;


        boolean nearMe = false;
        if (SessionPrefs.isNearMeFilterOn(context)) {
            nearMe = true;
        }
        boolean alpha = false;
        if (SessionPrefs.isAlphaFilterOn(context)) {
            alpha = true;
        }
        url = ApiUrls.getOutletsUrl();
        Uri.Builder builder = Uri.parse(url).buildUpon();
        String lat = AppPrefs.getLatitude(context);
        String lon = AppPrefs.getLongitude(context);
        appendCommonParams(context, builder);

        boolean locationStax = LocationStatus.isLocationEnabled(context);
        if (alpha && locationStax) {
            builder.appendQueryParameter("sort", "alpha");
            builder.appendQueryParameter("lat", lat);
            builder.appendQueryParameter("lng", lon);
        } else if (nearMe && locationStax) {
            builder.appendQueryParameter("sort", "default");
            builder.appendQueryParameter("lat", lat);
            builder.appendQueryParameter("lng", lon);
        } else {
            builder.appendQueryParameter("sort", "alpha");
        }

        // category must be non-null: it is appended here and compared with Travel below.
        builder.appendQueryParameter("category", category);

        int section_type = -1;
        // section_type is read only when the tab has params. A tab with null params keeps -1 and
        // adds nothing to the query.
        if (offerTabItem != null && offerTabItem.getParams() != null) {
            section_type = offerTabItem.getSection_type();
            for (Map.Entry<String, String> entry : offerTabItem.getParams().entrySet()) {
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }

        JSONObject filterObj = buildFilterJson(filterItems);

        // billing_country is added only for the Travel category with a non-null cUrl.
        if (category.equals("Travel") && cUrl != null) {
            builder.appendQueryParameter("billing_country", cUrl);
        }
        builder.appendQueryParameter("limit", limit + "");
        builder.appendQueryParameter("offset", offset + "");
        Map<String, String> mParams = new HashMap<>();
        // The tag is built by joining section_type with "", so tabs that share a section type
        // share a tag.
        ApiClient.postJsonWithTag(context, section_type + "", ModelOutletsApiResult.class,
                builder.toString(), mParams, true, filterObj, callback);

        Logger.logInfo("Api", "Url : " + builder.toString());
    }

    /**
     * Sends the chosen offers to the given email through the sharing send URL. addOfferIds repeats
     * each offer id once per unit of quantity.
     */
    public static void submitOfferPurchase(Activity mContext, String email,
                                           HashMap<Long, Integer> offerIds, ApiCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            addLanguageParams(mContext, params);
            params.put("customer_id", SessionPrefs.getUserId(mContext));
            addOfferIds(offerIds, params);
            params.put("email", email);

            ApiClient.postText(mContext, Request.Method.POST, ApiUrls.getSharingSendUrl(), params, true, callback);
            Logger.logInfo("Api", "Url : " + ApiUrls.getSharingSendUrl()
                    + " Params:" + params.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * language is put explicitly and then again by addLanguageParams with the same stored value,
     * when that value is non-null.
     */
    public static void resendEmail(Context mContext, String email, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("language", AppPrefs.getSystemLanguage(mContext));
        addLanguageParams(mContext, params);

        ApiClient.postForm(mContext, ModelResendEmailApiResponse.class, ApiUrls.getResendEmailUrl(),
                params, true, callback);
    }

    /**
     * The cheers agreement is sent as 1 only when agreed; otherwise the key is omitted.
     */
    public static void validateVipKey(Context mContext, boolean isCheersAgreed,
                                      String vipKey, ApiCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            addLanguageParams(mContext, params);
            params.put("customer_id", SessionPrefs.getUserId(mContext));
            params.put("vip_key", vipKey);
            if (isCheersAgreed) {
                params.put("is_cheers_condition_agreed", "1");
            }
            String url = ApiUrls.getValidateKeyUrl();
            String languageStr = AppPrefs.getSystemLanguage(mContext);
            // Language is carried twice: joined into the URL by concatenation, and in the form
            // body through addLanguageParams.
            String validateUrl = url + "?language=" + languageStr;

            ApiClient.postForm(mContext, ModelVipKeyApiResult.class,
                    validateUrl, params, true, callback);
            Logger.logInfo("Api", "Url : " + ApiUrls.getValidateKeyUrl()
                    + " Params:" + params.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the email to the passwords URL with the common fields.
     */
    public static void sendEmailUpdate(Context mContext, String email, ApiCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            addCommonParams(mContext, params);
            params.put("language", AppPrefs.getSystemLanguage(mContext));
            params.put("email", email);

            // app_version is put again after the common fields, so it replaces any app_version
            // that a stored session entry may have set.
            String versionString = AppUtils.getAppVersion();
            if (versionString != null) {
                params.put("app_version", versionString);
            }

            ApiClient.postText(mContext, Request.Method.POST, ApiUrls.getPasswordsUrl(), params,
                    true, callback);
            Logger.logInfo("Api", "Url : " + ApiUrls.getPasswordsUrl() + " Params:"
                    + params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes buildBasicAuth resolve both parts again on its next call. The method is
     * package-private, so only code in this package can reset the cache.
     */
    static void clearCredentials() {
        authUser = null;
        authPassword = null;
    }

    /**
     * Creates an account at the users URL and parses the reply as a login response. Social data is
     * added when a JSON object is passed.
     */
    public static void registerAccount(Activity context, String email, String password,
                                       String firstname, String lastname, String gender,
                                       String nationality, String date_of_birth, String countryOfResidence,
                                       String vipKey, JSONObject object,
                                       String affiliateCode, String gct, String phone_number,
                                       ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        addCommonParams(context, params);

        if (gct != null && !gct.equalsIgnoreCase("")) {
            params.put("__gct", gct);
        }
        params.put("email", email);
        params.put("password", password);
        params.put("firstname", firstname);
        params.put("lastname", lastname);
        // Gender, nationality and date of birth are sent only when AppFlags.hideDemographics is
        // false.
        if (!AppFlags.hideDemographics) {
            params.put("gender", gender);
            params.put("nationality", nationality);
            params.put("date_of_birth", date_of_birth);
        }

        if (phone_number != null) {
            params.put("mobile_phone", phone_number);
        }
        // confirm_password repeats password, so the two always match.
        params.put("confirm_password", password);

        if (countryOfResidence != null) {
            params.put("country_of_residence", countryOfResidence);
        }
        params.put("device_os", "android");
        params.put("device_model", getDeviceModel());
        params.put("device_uid", getAndroidId(context));
        params.put("device_key", getAndroidId(context));
        params.put("language", AppPrefs.getSystemLanguage(context));
        if (affiliateCode != null && !affiliateCode.equals("")) {
            params.put("affiliate_code", affiliateCode);
        }

        if (vipKey != null && !vipKey.equals("")) {
            params.put("vip_key", vipKey);
            params.put("key", vipKey);
        }
        params.put("using_branch_activation", AppFlags.branchActivation.toString());

        // The id is read first; if getString throws because there is no id, neither facebook nor
        // social_registration is added, and the registration goes ahead as a plain one.
        if (object != null) {
            try {
                params.put("facebook", object.getString("id"));
                params.put("social_registration", "1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        params.put("terms_acceptance", "1");
        params.put("is_user_agreement_accepted", "1");
        params.put("is_privacy_policy_accepted", "1");
        String versionString = AppUtils.getAppVersion();
        if (versionString != null) {
            params.put("app_version", versionString);
        }

        Logger.logVerbose("URL : " + ApiUrls.getUsersUrl());
        // only the keys are logged, the values hold the password
        Logger.logVerbose("Params : " + params.keySet().toString());
        ApiClient.postForm(context, ModelLoginResponse.class, ApiUrls.getUsersUrl(),
                params, true, callback);
    }

    /**
     * Requests an OTP for the given phone at the send URL.
     */
    public static void sendOtp(Context context, String countryCode, String phoneNumber,
                               String gct, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("country_code", countryCode);
        params.put("phone_number", phoneNumber);
        if (gct != null && !gct.equalsIgnoreCase("")) {
            params.put("__gct", gct);
        }
        // The common fields are added after the phone fields. addCommonParams ends by copying
        // every stored session entry, so a stored entry with the same key as a phone field would
        // replace it.
        addLanguageParams(context, params);
        Logger.logDebug("send_number_api_params", params.toString());
        ApiClient.postForm(context, SendOtpApiResponse.class, ApiUrls.getOtpSendUrl(),
                params, true, callback);
    }

    /**
     * Returns "user:password", each part resolved once from CLibController through
     * AppsFlyerKeyResolver and then cached in the static fields. This method does no Base64
     * encoding.
     */
    static String buildBasicAuth() {
        if (authUser == null) {
            authUser = AppsFlyerKeyResolver.resolve(CLibController.getInstance().getU("%^2sads&!@"));
        }
        if (authPassword == null) {
            authPassword = AppsFlyerKeyResolver.resolve(CLibController.getInstance().getUP("(*&%$#@!Wr"));
        }
        // String.format uses the default locale here, but with only %s placeholders the result is
        // the two values joined with a colon.
        String auth = String.format("%s:%s", authUser, authPassword);
        return auth;
    }

    /**
     * Appends language, when non-null, before the shared fields. For example, a stored language ar
     * gives language=ar first, followed by whatever appendCommonQuery adds.
     */
    private static void appendCommonParams(Context mContext, Uri.Builder builder) {
        String language = AppPrefs.getSystemLanguage(mContext);
        if (language != null) {
            builder.appendQueryParameter("language", language);
        }
        appendCommonQuery(mContext, builder);
    }

    /**
     * Reads versionName from the package manager. Any failure leaves the empty string, and a
     * package without a versionName yields null.
     */
    private static String getAppVersionName() {
        String myAppversionName = "";
        try {
            PackageManager manager = AppClass.getAppContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(AppClass.getAppContext().getPackageName(), 0);
            myAppversionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myAppversionName;
    }

    /**
     * Runs the same session step that ends addCommonParams. It adds every stored session
     * preference as text through String.valueOf, or, when none are stored, session_token and __i
     * when known plus __sid=0.
     */
    public static void addSessionParams(Context context, Map<String, String> params) {
        Map<String, ?> allEntries = SessionPrefs.getAllPrefs(context);

        // A null map and an empty map both take the fallback branch.
        if (allEntries != null && allEntries.size() != 0) {
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                params.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        } else {
            String userId = SessionPrefs.getUserId(context);
            String sessionToken = SessionPrefs.getSessionKey(context);

            if (sessionToken != null) {
                params.put("session_token", sessionToken);
            }

            if (userId != null) {
                params.put("__i", userId);
            }
            params.put("__sid", "0");
        }
    }

    /**
     * Turns the stored cart link into a full URL with tracking ids, locale, version and user
     * fields, plus an optional coupon and product. It returns null when no cart link is stored.
     */
    public static String buildCouponCartLink(String productId, String couponId) {
        String url = AppPrefs.getString(AppClass.getAppContext(), "key_cart_link");
        String uri = null;
        if (url != null) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            // The AppsFlyer UID and the advertiser id are each added only when the SDK returns a
            // value.
            if (AppsFlyerLib.getInstance() != null && AppsFlyerLib.getInstance().getAppsFlyerUID(AppClass.getAppContext()) != null) {
                builder.appendQueryParameter("appsflyerId", AppsFlyerLib.getInstance().getAppsFlyerUID(AppClass.getAppContext()));
            }
            if (AppsFlyerProperties.getInstance() != null && AppsFlyerProperties.getInstance().getString("advertiserId") != null) {
                builder.appendQueryParameter("advertiserId", AppsFlyerProperties.getInstance().getString("advertiserId") + "");
            }
            String lang;

            // The version comes from the package's versionName, not from AppUtils.getAppVersion as
            // in the request fields.
            String _appVersion = getAppVersionName();

            // getSystemLanguage must return non-null here, because equals is called on its result.
            if (!(AppPrefs.getSystemLanguage(AppClass.getAppContext()).equals("en"))) {
                lang = AppPrefs.getSystemLanguage(AppClass.getAppContext());
            } else {
                lang = "en";
            }

            builder.appendQueryParameter("company", "examplecorp");
            builder.appendQueryParameter("wlcompany", "examplecorp");
            builder.appendQueryParameter("language", lang);
            builder.appendQueryParameter("app_version", _appVersion);
            builder.appendQueryParameter("altoken", "dummy");
            builder.appendQueryParameter("cid", SessionPrefs.getUserId(AppClass.getAppContext()));
            builder.appendQueryParameter("bundleId", AppClass.getAppContext().getPackageName());
            builder.appendQueryParameter("platform", "android");
            builder.appendQueryParameter("__platform", "android");
            builder.appendQueryParameter("device_platform", "android");

            // coupon_code and product_id are added only when non-null, after the fixed fields.
            if (couponId != null) {
                builder.appendQueryParameter("coupon_code", couponId);
            }

            if (productId != null) {
                builder.appendQueryParameter("product_id", productId);
            }


            uri = builder.toString();
        }
        return uri;
    }

    /**
     * Writes the same field set as addLanguageParams, but as UrlConnectionFromField entries in a
     * list. A list keeps duplicates, so a stored session entry whose key matches an earlier field
     * adds a second field instead of replacing it, unlike the map-based helpers.
     */
    public static void addCommonUrlFields(Activity mContext, List<UrlConnectionFromField> formFields) {
        String currency = SessionPrefs.getUserCurrency(mContext);
        String locId = SessionPrefs.getLocationId(mContext);
        String userId = SessionPrefs.getUserId(mContext);
        String versionString = AppUtils.getAppVersion();
        String language = AppPrefs.getSystemLanguage(mContext);
        if (language != null) {
            formFields.add(new UrlConnectionFromField("language", language));
        }
        if (currency != null) {
            formFields.add(new UrlConnectionFromField("currency", currency));
        }

        // location_id is skipped when null or empty, never sent blank.
        if (locId != null && !locId.equals("")) {
            formFields.add(new UrlConnectionFromField("location_id", locId));
        }


        if (userId != null) {
            formFields.add(new UrlConnectionFromField("user_id", userId));
            formFields.add(new UrlConnectionFromField("customer_id", userId));
        }
        if (versionString != null) {
            formFields.add(new UrlConnectionFromField("app_version", versionString));
        }
        formFields.add(new UrlConnectionFromField("company", "examplecorp"));
        formFields.add(new UrlConnectionFromField("__platform", "android"));
        formFields.add(new UrlConnectionFromField("wlcompany", "examplecorp"));

        formFields.add(new UrlConnectionFromField("platform", "android"));
        formFields.add(new UrlConnectionFromField("device_os", "android"));

        // The build number is the constant 31, here and in addCommonParams and appendCommonQuery,
        // so it does not follow the installed version.
        formFields.add(new UrlConnectionFromField("build_no", String.valueOf(31)));
        // The cheers choice is looked up by the user id read through the application context, not
        // through mContext.
        String isCheersSelected = SessionPrefs.getCheerAccepted(SessionPrefs
                .getUserId(AppClass.getAppContext()));
        if (isCheersSelected != null) {
            formFields.add(new UrlConnectionFromField("user_include_cheers", isCheersSelected));
        }

        // The session step comes last, after the fixed fields, so its entries follow them in the
        // list.
        Map<String, ?> allEntries = SessionPrefs.getAllPrefs(mContext);

        if (allEntries != null && allEntries.size() != 0) {
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                formFields.add(new UrlConnectionFromField(entry.getKey(), String.valueOf(entry.getValue())));
            }
        } else {
            String sessionToken = SessionPrefs.getSessionKey(mContext);

            if (sessionToken != null) {
                formFields.add(new UrlConnectionFromField("session_token", sessionToken));
            }

            if (userId != null) {
                formFields.add(new UrlConnectionFromField("__i", userId));
            }
            formFields.add(new UrlConnectionFromField("__sid", "0"));
        }
    }

    /**
     * Joins manufacturer and model with a space, then turns every space into %20. For example,
     * Acme and "X 1" give Acme%20X%201. On any failure the empty string is returned.
     */
    private static String getDeviceModel() {
        String deviceModel = "";
        try {
            String manufacturer = Build.MODEL;
            deviceModel = Build.MANUFACTURER + " " + manufacturer;
            deviceModel = deviceModel.replace(" ", "%20");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceModel;
    }

    /**
     * Map counterpart of appendCommonQuery, with the same fields. The session step runs last, so a
     * stored session entry overwrites a same-named key set above, and callers that put values
     * after this call overwrite both.
     */
    private static void addCommonParams(Context mContext, Map<String, String> params) {
        String currency = SessionPrefs.getUserCurrency(mContext);
        String locId = SessionPrefs.getLocationId(mContext);
        String userId = SessionPrefs.getUserId(mContext);
        String versionString = AppUtils.getAppVersion();
        if (currency != null) {
            params.put("currency", currency);
        }

        if (locId != null && !locId.equals("")) {
            params.put("location_id", locId);
        }


        if (userId != null) {
            params.put("user_id", userId);
            params.put("customer_id", userId);
        }
        if (versionString != null) {
            params.put("app_version", versionString);
        }

        // Fixed fields are put on every call, whether or not a user is stored.
        params.put("build_no", String.valueOf(31));
        params.put("__platform", "android");
        params.put("platform", "android");
        params.put("device_os", "android");
        params.put("wlcompany", "examplecorp");
        params.put("company", "examplecorp");
        // user_include_cheers is sent only when a cheers choice is stored for the current user id.
        String isCheersSelected = SessionPrefs.getCheerAccepted(SessionPrefs.getUserId(AppClass.getAppContext()));
        if (isCheersSelected != null)
            params.put("user_include_cheers", isCheersSelected);


        // A null or empty preference map falls back to the token, __i and __sid=0 fields.
        Map<String, ?> allEntries = SessionPrefs.getAllPrefs(mContext);

        if (allEntries != null && allEntries.size() != 0) {
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                params.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        } else {
            String sessionToken = SessionPrefs.getSessionKey(mContext);

            if (sessionToken != null) {
                params.put("session_token", sessionToken);
            }

            if (userId != null) {
                params.put("__i", userId);
            }
            params.put("__sid", "0");
        }
    }

    /**
     * Returns the Settings.Secure ANDROID_ID; any exception gives an empty string.
     */
    private static String getAndroidId(Context mContext) {
        try {
            return Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * language is put before the common fields, so a stored session entry named language would
     * replace it.
     */
    public static void addLanguageParams(Context context, Map<String, String> params) {
        String language = AppPrefs.getSystemLanguage(context);
        if (language != null) {
            params.put("language", language);
        }
        addCommonParams(context, params);
    }


    // selection types: 1 single selection, 2 multiple selection, 3 yes/no, 4 flag
    private static JSONObject buildFilterJson(
            List<ModelFilterOptionsItem> filterItems) {


        // Returns null for a null or empty list, or when building throws. A list with only
        // unrecognised types gives an empty object, not null.
        JSONObject filtersObj = null;
        if (filterItems != null && filterItems.size() > 0) {
            filtersObj = new JSONObject();
            try {
                for (int index = 0; index < filterItems.size(); index++) {
                    // Yes/no filters are split into two arrays by isYesSelected, each created on
                    // first use. For example, wifi marked yes and parking marked no give
                    // filters_selected_for_yes [wifi] and filters_selected_for_no [parking].
                    if (filterItems.get(index).getSelection_type() == 3) {
                        if (filterItems.get(index).isYesSelected()) {
                            if (filtersObj.has("filters_selected_for_yes")) {
                                JSONArray jsonArray = filtersObj.getJSONArray("filters_selected_for_yes");
                                jsonArray.put(filterItems.get(index).getKey());
                            } else {
                                JSONArray jsonArray = new JSONArray();
                                jsonArray.put(filterItems.get(index).getKey());
                                filtersObj.put("filters_selected_for_yes", jsonArray);
                            }
                        } else {
                            if (filtersObj.has("filters_selected_for_no")) {
                                JSONArray jsonArray = filtersObj.getJSONArray("filters_selected_for_no");
                                jsonArray.put(filterItems.get(index).getKey());
                            } else {
                                JSONArray jsonArray = new JSONArray();
                                jsonArray.put(filterItems.get(index).getKey());
                                filtersObj.put("filters_selected_for_no", jsonArray);
                            }
                        }
                    } else if (filterItems.get(index).getSelection_type() == 2) {
                        // Each multiple-selection key is appended to cuisine_filter in list order;
                        // for example, thai then pizza give [thai, pizza].
                        if (filtersObj.has("cuisine_filter")) {
                            JSONArray jsonArray = filtersObj.getJSONArray("cuisine_filter");
                            jsonArray.put(filterItems.get(index).getKey());
                        } else {
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(filterItems.get(index).getKey());
                            filtersObj.put("cuisine_filter", jsonArray);
                        }
                    } else if (filterItems.get(index).getSelection_type() == 1) {
                        // A single selection is a plain string, so with several type-1 items the
                        // last one in the list wins.
                        filtersObj.put("sub_category_filter", filterItems.get(index).getKey());
                    } else if (filterItems.get(index).getSelection_type() == 4) {
                        // A flag item matters only when its key is new, which sets show_new_offers
                        // to true; other flag keys are dropped.
                        if (filterItems.get(index).getKey().equals("new")) {
                            filtersObj.put("show_new_offers", "true");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any JSON error discards the partial object, so callers receive null rather than
                // a half-built filter.
                filtersObj = null;
            }
        }
        return filtersObj;
    }

    /**
     * Appends currency, location_id (skipped when empty), user_id and customer_id, app_version,
     * the fixed company and platform fields, the cheers choice, and then session data. Uri.Builder
     * appends rather than replaces, so a stored session entry with a key already used above
     * appears twice in the query.
     */
    private static void appendCommonQuery(Context mContext, Uri.Builder builder) {
        String currency = SessionPrefs.getUserCurrency(mContext);
        String locId = SessionPrefs.getLocationId(mContext);
        String userId = SessionPrefs.getUserId(mContext);
        String versionString = AppUtils.getAppVersion();
        if (currency != null) {
            builder.appendQueryParameter("currency", currency);
        }

        if (locId != null && !locId.equals("")) {
            builder.appendQueryParameter("location_id", locId);
        }


        // Both user_id and customer_id carry the same stored id, and both are left out when no
        // user is stored.
        if (userId != null) {
            builder.appendQueryParameter("user_id", userId);
            builder.appendQueryParameter("customer_id", userId);
        }
        if (versionString != null) {
            builder.appendQueryParameter("app_version", versionString);
        }
        builder.appendQueryParameter("company", "examplecorp");
        builder.appendQueryParameter("wlcompany", "examplecorp");
        builder.appendQueryParameter("build_no", String.valueOf(31));
        builder.appendQueryParameter("__platform", "android");
        builder.appendQueryParameter("platform", "android");
        builder.appendQueryParameter("device_os", "android");
        String isCheersSelected = SessionPrefs.getCheerAccepted(SessionPrefs.getUserId(AppClass.getAppContext()));
        if (isCheersSelected != null)
            builder.appendQueryParameter("user_include_cheers", isCheersSelected);

        Map<String, ?> allEntries = SessionPrefs.getAllPrefs(mContext);

        // With stored entries, every key and value is appended as text; only an empty or null
        // store uses the token fallback below.
        if (allEntries != null && allEntries.size() != 0) {
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        } else {
            String sessionToken = SessionPrefs.getSessionKey(mContext);

            if (sessionToken != null) {
                builder.appendQueryParameter("session_token", sessionToken);
            }

            if (userId != null) {
                builder.appendQueryParameter("__i", userId);
            }
            builder.appendQueryParameter("__sid", "0");
        }
    }

    /**
     * Loads the friends ranking into FriendListModel, with the common query and an empty form.
     */
    public static void loadFriendList(ApiCallback callback) {
        String url = ApiUrls.getFriendsRankingUrl();

        Uri.Builder builder = Uri.parse(url).buildUpon();
        appendCommonParams(AppClass.getAppContext(), builder);

        Logger.logInfo("Api", builder.toString());

        Map<String, String> mParams = new HashMap<>();
        ApiClient.postForm(AppClass.getAppContext(), FriendListModel.class,
                builder.toString(), mParams, true, callback);
    }

    /**
     * Confirms a phone change with the OTP at the number update URL. The phone and code fields go
     * in before the common fields, as in verifyOtp.
     */
    public static void updatePhone(Context context, String countryCode,
                                   String number, String otp, String gct,
                                   ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("country_code", countryCode);
        params.put("phone_number", number);
        params.put("otp_code", otp);
        if (gct != null && !gct.equalsIgnoreCase("")) {
            params.put("__gct", gct);
        }
        addLanguageParams(context, params);
        ApiClient.postForm(context, UpdatePhoneApiResponse.class, ApiUrls.getNumberUpdateUrl(),
                params, true, callback);
    }

    /**
     * Loads the home screen into ModelHomeScreenInfo.
     */
    public static void loadHomeScreen(ApiCallback callback) {
        String url = ApiUrls.getHomeUrl();

        Uri.Builder builder = Uri.parse(url).buildUpon();
        appendCommonParams(AppClass.getAppContext(), builder);
        String loc = SessionPrefs.getLocationId(AppClass.getAppContext());
        // appendCommonQuery skips location_id when none is stored, so 0 is filled in for that
        // case. With a stored id, the key is sent once, from the common fields.
        if (loc == null || loc.equals("")) {
            builder.appendQueryParameter("location_id", "0");
        }
        Logger.logInfo("Api", builder.toString());

        Map<String, String> mParams = new HashMap<>();
        ApiClient.postForm(AppClass.getAppContext(), ModelHomeScreenInfo.class,
                builder.toString(), mParams, true, callback);
    }

    /**
     * push_notifications is fixed to 1 here, unlike submitProfileDetails, which sends the caller's
     * choice. currency is put even when it is null, and gender and date_of_birth only when given.
     */
    public static void updateProfile(Context mContext, String currencyCode, String date_of_birth,
                                     String nationality, String gender, ApiCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            addLanguageParams(mContext, params);
            params.put("currency", currencyCode);
            if (nationality != null && !nationality.equals("")) {
                params.put("nationality", nationality);
            }
            // customer_id and user_profile both carry the stored user id, and are set only when
            // that id is non-empty.
            if (!TextUtils.isEmpty(SessionPrefs.getUserId(mContext))) {
                params.put("customer_id", SessionPrefs.getUserId(mContext));
                params.put("user_profile", SessionPrefs.getUserId(mContext));
            }
            params.put("push_notifications", "1");
            if (gender != null) {
                params.put("gender", gender);
            }
            if (!TextUtils.isEmpty(date_of_birth)) {
                params.put("date_of_birth", date_of_birth);
            }
            // The language query is joined onto the user id before getUserByIdUrl receives it, so
            // it ends up wherever that method places the id.
            String url = ApiUrls.getUserByIdUrl(SessionPrefs.getUserId(mContext)
                    + "?language=" + AppPrefs.getSystemLanguage(mContext));

            ApiClient.postText(mContext, Request.Method.POST,
                    url, params, true, callback);
            Logger.logInfo("Api", "Url : " + ApiUrls.getUserByIdUrl(SessionPrefs.getUserId(mContext)
                    + "?language=" + AppPrefs.getSystemLanguage(mContext)) + " Params:" + params.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the stored user's products into ModelMyProductsResponse; the URL is built from the
     * user id.
     */
    public static void loadMyProducts(ApiCallback callback) {
        String url = ApiUrls.getUserProductsUrl(SessionPrefs.getUserId(AppClass.getAppContext()));

        Uri.Builder builder = Uri.parse(url).buildUpon();
        appendCommonParams(AppClass.getAppContext(), builder);

        Map<String, String> mParams = new HashMap<>();
        ApiClient.postForm(AppClass.getAppContext(), ModelMyProductsResponse.class,
                builder.toString(), mParams, true, callback);

        Logger.logInfo("Api", "Url : " + builder.toString());
    }

    /**
     * Saves the full profile to the single-user URL through postText. autography is sent as
     * home_address.
     */
    public static void submitProfileDetails(Activity mContext, String currencyCode, String mobileNumber,
                                            String countryOfResidence, String date_of_birth, String nationality,
                                            String autography, String workAddress, boolean push,
                                            boolean do_not_email, boolean third_do_not_email,
                                            String affiliateCode, ApiCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            addLanguageParams(mContext, params);
            params.put("currency", currencyCode);
            // currency, mobile_phone, the two id keys and the device fields are put on every call,
            // even when null.
            params.put("mobile_phone", mobileNumber);
            params.put("customer_id", SessionPrefs.getUserId(mContext));
            params.put("user_profile", SessionPrefs.getUserId(mContext));
            params.put("device_os", "android");
            params.put("device_model", getDeviceModel());
            params.put("device_uid", getAndroidId(mContext));
            params.put("device_key", getAndroidId(mContext));
            String deviceInstallToken = SessionPrefs.getDeviceInstallationToken(mContext);
            if (deviceInstallToken != null) {
                params.put("device_install_token", deviceInstallToken);
            }

            // Optional text fields are added only when non-null and non-empty, so a blank value
            // leaves the server's stored value out of the request.
            if (countryOfResidence != null && !countryOfResidence.equals("")) {
                params.put("country_of_residence", countryOfResidence);
            }

            if (autography != null && !autography.equals("")) {
                params.put("home_address", autography);
            }
            if (date_of_birth != null && !date_of_birth.equals("")) {
                params.put("date_of_birth", date_of_birth);
            }

            if (workAddress != null && !workAddress.equals("")) {
                params.put("work_address", workAddress);
            }

            if (nationality != null && !nationality.equals("")) {
                params.put("nationality", nationality);
            }

            // push_notifications, do_not_email and third_do_not_email are always sent, as "1" or
            // "0".
            if (push) {
                params.put("push_notifications", "1");
            } else {
                params.put("push_notifications", "0");
            }

            if (do_not_email) {
                params.put("do_not_email", "1");
            } else {
                params.put("do_not_email", "0");
            }
            params.put("third_do_not_email", third_do_not_email ? "1" : "0");
            if (affiliateCode != null && !affiliateCode.equals("")) {
                params.put("affiliate_code", affiliateCode);
            }

            String url = ApiUrls.getUserByIdUrl(SessionPrefs.getUserId(mContext)
                    + "?language=" + AppPrefs.getSystemLanguage(mContext));

            ApiClient.postText(mContext, Request.Method.POST,
                    url, params, true, callback);
            Logger.logInfo("Api", "Url : " + ApiUrls.getUserByIdUrl(SessionPrefs.getUserId(mContext)
                    + "?language=" + AppPrefs.getSystemLanguage(mContext)) + " Params:" + params.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same base link and fields as buildCartLink, plus product_id. It returns null when no cart
     * link is stored.
     */
    public static String buildProductCartLink(String productId) {
        String url = AppPrefs.getString(AppClass.getAppContext(), "key_cart_link");
        String uri = null;
        if (url != null) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            // The tracking ids are added only when the SDK returns them, as in
            // buildCouponCartLink.
            if (AppsFlyerLib.getInstance() != null && AppsFlyerLib.getInstance().getAppsFlyerUID(AppClass.getAppContext()) != null) {
                builder.appendQueryParameter("appsflyerId", AppsFlyerLib.getInstance().getAppsFlyerUID(AppClass.getAppContext()));
            }
            if (AppsFlyerProperties.getInstance() != null && AppsFlyerProperties.getInstance().getString("advertiserId") != null) {
                builder.appendQueryParameter("advertiserId", AppsFlyerProperties.getInstance().getString("advertiserId") + "");
            }
            String lang;

            String _appVersion = getAppVersionName();

            if (!(AppPrefs.getSystemLanguage(AppClass.getAppContext()).equals("en"))) {
                lang = AppPrefs.getSystemLanguage(AppClass.getAppContext());
            } else {
                lang = "en";
            }

            builder.appendQueryParameter("company", "examplecorp");
            builder.appendQueryParameter("wlcompany", "examplecorp");
            builder.appendQueryParameter("language", lang);
            builder.appendQueryParameter("product_id", productId);
            builder.appendQueryParameter("app_version", _appVersion);
            builder.appendQueryParameter("altoken", "dummy");
            builder.appendQueryParameter("cid", SessionPrefs.getUserId(AppClass.getAppContext()));
            builder.appendQueryParameter("bundleId", AppClass.getAppContext().getPackageName());
            builder.appendQueryParameter("platform", "android");
            builder.appendQueryParameter("__platform", "android");
            builder.appendQueryParameter("device_platform", "android");
            // location_id is appended as stored, even when empty, unlike appendCommonQuery, which
            // skips an empty id.
            builder.appendQueryParameter("location_id", SessionPrefs.getLocationId(AppClass.getAppContext()));
            uri = builder.toString();
        }
        return uri;
    }

    /**
     * Checks the OTP code for the number at the verify URL and parses the reply into
     * VerifyOtpApiResponse.
     */
    public static void verifyOtp(Context context, String countryCode,
                                 String number, String otp, String gct,
                                 ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("country_code", countryCode);
        params.put("phone_number", number);
        params.put("otp_code", otp);
        if (gct != null && !gct.equalsIgnoreCase("")) {
            params.put("__gct", gct);
        }
        addLanguageParams(context, params);
        Logger.logDebug("verify_otp_api_params", params.toString());
        ApiClient.postForm(context, VerifyOtpApiResponse.class, ApiUrls.getOtpVerifyUrl(),
                params, true, callback);
    }

    /**
     * Builds the plain cart link with tracking, locale, version, user and location fields. It
     * returns null when no cart link is stored.
     */
    public static String buildCartLink() {
        String url = AppPrefs.getString(AppClass.getAppContext(), "key_cart_link");
        String uri = null;
        if (url != null) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            // appsflyerId and advertiserId are each added only when the SDK has a value.
            if (AppsFlyerLib.getInstance() != null && AppsFlyerLib.getInstance().getAppsFlyerUID(AppClass.getAppContext()) != null) {
                builder.appendQueryParameter("appsflyerId", AppsFlyerLib.getInstance().getAppsFlyerUID(AppClass.getAppContext()));
            }
            if (AppsFlyerProperties.getInstance() != null && AppsFlyerProperties.getInstance().getString("advertiserId") != null) {
                builder.appendQueryParameter("advertiserId", AppsFlyerProperties.getInstance().getString("advertiserId") + "");
            }
            String lang;

            String _appVersion = getAppVersionName();

            if (!(AppPrefs.getSystemLanguage(AppClass.getAppContext()).equals("en"))) {
                lang = AppPrefs.getSystemLanguage(AppClass.getAppContext());
            } else {
                lang = "en";
            }

            builder.appendQueryParameter("company", "examplecorp");
            builder.appendQueryParameter("wlcompany", "examplecorp");
            builder.appendQueryParameter("language", lang);
            builder.appendQueryParameter("app_version", _appVersion);
            builder.appendQueryParameter("altoken", "dummy");
            builder.appendQueryParameter("cid", SessionPrefs.getUserId(AppClass.getAppContext()));
            builder.appendQueryParameter("bundleId", AppClass.getAppContext().getPackageName());
            builder.appendQueryParameter("platform", "android");
            builder.appendQueryParameter("__platform", "android");
            builder.appendQueryParameter("device_platform", "android");
            builder.appendQueryParameter("location_id", SessionPrefs.getLocationId(AppClass.getAppContext()));
            uri = builder.toString();
        }
        return uri;
    }

    /**
     * Expands a map of offer id to quantity into consecutive offer_id[n] keys, one per unit. For
     * example, {101=2, 205=1} gives offer_id[0]=101, offer_id[1]=101 and offer_id[2]=205, though
     * which id comes first follows the HashMap's iteration order.
     */
    private static void addOfferIds(HashMap<Long, Integer> offerIds, Map<String, String> params) {
        Set<Long> offerItemKeys = offerIds.keySet();
        int index = 0;

        for (Long offerId : offerItemKeys) {
            // A quantity of zero or less adds nothing, and index advances only when an entry is
            // written, so the keys stay gap-free.
            int offerQty = offerIds.get(offerId);
            for (int i = 0; i < offerQty; i++) {
                if (offerId != null) {
                    params.put("offer_id[" + index + "]", String.valueOf(offerId));
                    index++;
                }
            }
        }
    }

    /**
     * Fetches the tab set for one category into ModelTabsResponce. The stored values come from the
     * application context.
     */
    public static void loadTabs(Context context, String category, ApiCallback callback) {
        String url = ApiUrls.getAppTabsUrl();

        Uri.Builder builder = Uri.parse(url).buildUpon();
        appendCommonParams(AppClass.getAppContext(), builder);
        builder.appendQueryParameter("category", category);

        Map<String, String> mParams = new HashMap<>();
        ApiClient.postForm(AppClass.getAppContext(), ModelTabsResponce.class,
                builder.toString(), mParams, true, callback);

        Logger.logInfo("Api", "Url : " + builder.toString());
    }

    /**
     * Sets a shared entry's status through postTextTagged, passing requestId on to ApiClient
     * together with the language and common fields.
     */
    public static void updateEntryStatus(Context mContext, int requestId, String status, String entryId,
                                         ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        addLanguageParams(mContext, params);
        params.put("status", status);
        params.put("entry_id", entryId);

        ApiClient.postTextTagged(mContext, requestId, Request.Method.POST, ApiUrls.getSharingAcceptUrl(), params,
                true, callback);
        Logger.logInfo("Api", "Url : " + ApiUrls.getSharingAcceptUrl()
                + " Params:" + params.toString());
    }

    /**
     * Estimates a ride price from the stored current position to startLat and startLong for the
     * given category, as a GET with an Authorization header. The reply goes to the Volley
     * listeners instead of an ApiCallback.
     */
    public static void loadCareemPrice(Double startLat, Double startLong,
                                       String category, Response.Listener<Object> listener,
                                       Response.ErrorListener errorListener) {
        try {
            // The start of the trip is the last position stored in AppPrefs, not a fresh location
            // fix.
            String url = ApiUrls.getCareemPriceEstimateUrl(AppPrefs.getLatitude(AppClass.getAppContext()),
                    AppPrefs.getLongitude(AppClass.getAppContext()), startLat, startLong, category);

            Map<String, String> headers = new HashMap<>();
            // The header value is resolved on every call, not cached the way the basic-auth parts
            // are.
            headers.put("Authorization", AppsFlyerKeyResolver.resolve(CLibController.getInstance().getCR("")));

            ApiClient.enqueueJsonGet(AppClass.getAppContext(), CareemPriceResponse.class, url,
                    headers, listener, errorListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadCareemTime(Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        try {
            // Estimates the wait time at the last stored position, using the same Authorization
            // header as the price estimate.
            String url = ApiUrls.getCareemTimeEstimateUrl(AppPrefs.getLatitude(AppClass.getAppContext()),
                    AppPrefs.getLongitude(AppClass.getAppContext()));

            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", AppsFlyerKeyResolver.resolve(CLibController.getInstance().getCR("")));
            ApiClient.enqueueJsonGet(AppClass.getAppContext(), CareemTimeResponse.class, url,
                    headers, listener, errorListener);

            // only the header names are logged, the values hold the credential
            Logger.logInfo("Api", "Url : " + url + " Params:" + headers.keySet().toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses postFormRetrying instead of postForm; no other loader in this class does. The reply is
     * parsed into ModelConfigApiResult.
     */
    public static void loadConfig(ApiCallback callback) {
        String url = ApiUrls.getConfigsUrl();

        Uri.Builder builder = Uri.parse(url).buildUpon();
        appendCommonParams(AppClass.getAppContext(), builder);

        Map<String, String> mParams = new HashMap<>();
        ApiClient.postFormRetrying(AppClass.getAppContext(), ModelConfigApiResult.class,
                builder.toString(), mParams, true, callback);

        Logger.logInfo("Api", "Url : " + builder.toString());
    }

    /**
     * Loads the cheers configuration into ModelCheersConfigApiResponce, with the common query and
     * an empty form.
     */
    public static void loadCheersConfig(ApiCallback callback) {
        String url = ApiUrls.getCheersConfigUrl();

        Uri.Builder builder = Uri.parse(url).buildUpon();
        appendCommonParams(AppClass.getAppContext(), builder);

        Map<String, String> mParams = new HashMap<>();
        ApiClient.postForm(AppClass.getAppContext(), ModelCheersConfigApiResponce.class,
                builder.toString(), mParams, true, callback);

        Logger.logInfo("Api", "Url : " + builder.toString());
    }
}
