/*
 * Builds the addresses the app calls, as static methods that keep no state of their own. Most API
 * paths are appended to getBaseUrl, which reads the offline flags, the stored "prefix" preference
 * and FlavourConfig.allowPrefixOverride on every call. A change to any of these applies to the
 * next URL built. The redemption, analytics and messaging hosts follow the same override rule
 * under their own preference keys, and otherwise fall back to "production" hosts from
 * CLibController. Legal and help pages append the system language and AppHelper.getChatParams to a
 * fixed web address.
 */
package app.data.lookup;

import android.text.TextUtils;

import com.zalmefen.connect.utils.AppPrefs;
import com.zalmefen.connect.utils.CLibController;
import com.zalmefen.hcvmentertainer.AppClass;
import config.AppFlags;

import java.util.Locale;

public class ApiUrls {

    /**
     * The host comes from getBaseUrl at call time, so in offline mode this path points at the
     * offline host.
     */
    public static String getKeyValidationConfigUrl() {
        return getBaseUrl() + "/app/key/validation/config";
    }

    /**
     * Returns a pattern, not a URL; the caller fills the single %s with String.format, e.g. "abc"
     * gives ...detail?m=abc.
     */
    public static String getOutletDetailUrlFormat() {
        return "https://www.vendor.example/outlets/detail?m=%s";
    }
    public static String getEulaUrl() {
        // "hcvm" is formatted into the path, then the language and chat parameters are
        // concatenated. Whatever getChatParams returns follows the language value directly, with
        // no separator added here.
        return String.format(Locale.ENGLISH, "https://www.vendor.example/%s-End-User-License-Agreement",
                "hcvm") + "?language=" + AppPrefs.getSystemLanguage(AppClass.getAppContext()) + AppHelper.getChatParams();
    }

    public static String getSessionsUrl() {
        return getBaseUrl() + "/sessions";
    }

    public static String getLogoutUrl() {
        return getBaseUrl() + "/session/logout";
    }

    public static String getMerchantUrl(String merchantId) {
        return getBaseUrl() + "/merchants/" + merchantId;
    }

    public static String getLocationsUrl() {
        return getBaseUrl() + "/locations";
    }

    public static String getSharingReceivedOffersUrl() {
        return getBaseUrl() + "/sharing/receivedoffers";
    }

    /**
     * The three placeholders are filled in order: merchant value for m, then o, then savings.
     */
    public static String getOutletSavingsUrlFormat() {
        return "https://www.vendor.example/outlets/detail?m=%s&o=%s&savings=%s";
    }

    public static String getRedemptionsUrl() {
        return getBaseUrl() + "/redemptions";
    }

    /**
     * languageCode is concatenated as given, without encoding; a null argument yields
     * "language=null".
     */
    public static String getRedemptionsSyncUrl(String languageCode) {
        return getBaseUrl() + "/redemptions/sync?language=" + languageCode;
    }

    /**
     * Built on getRedemptionBaseUrl rather than getBaseUrl, so it follows the "prefix_redemption"
     * override and ignores the offline flags.
     */
    public static String getRedemptionHistoryUrl2() {
        return getRedemptionBaseUrl() + "/user/redemption/history";
    }

    public static String getMerchantsUrl() {
        return getBaseUrl() + "/merchants";
    }

    /**
     * userId goes in through %s, so a null argument becomes the text "null" in the path.
     */
    public static String getUserProductsUrl(String userId) {
        return getBaseUrl() + String.format(Locale.ENGLISH, "/user/%s/products", userId);
    }

    public static String getApiVersion() {
        return "v593";
    }

    public static String getOutletsUrl() {
        return getBaseUrl() + "/outlets";
    }

    public static String getCurrentUserUrl() {
        return getBaseUrl() + "/get_user/profile";
    }

    public static String getPrivacyPolicyUrl() {
        // The language goes in through the format string here instead of concatenation, but the
        // result has the same shape as the other legal pages: ...-Privacy-Policy?language=xx
        // followed by the chat parameters.
        return String.format(Locale.ENGLISH, "https://www.vendor.example/%s-Privacy-Policy?language=%s",
                "hcvm", AppPrefs.getSystemLanguage(AppClass.getAppContext())) + AppHelper.getChatParams();
    }

    public static String getProductDetailsUrl() {
        return getBaseUrl() + "/product/details";
    }

    public static String getResendEmailUrl() {
        return getBaseUrl() + "/resend_email";
    }

    public static String getPasswordsUrl() {
        return getBaseUrl() + "/passwords";
    }

    public static String getRulesOfUseUrl() {
        return String.format(Locale.ENGLISH, "https://www.vendor.example/%s-rules-of-use", "hcvm") + "?language=" + AppPrefs.getSystemLanguage(AppClass.getAppContext()) + AppHelper.getChatParams();
    }

    public static String getHotelRulesUrl() {
        return String.format(Locale.ENGLISH, "https://www.vendor.example/%s-Hotel-Rules-Of-Use", "hcvm") + "?language=" + AppPrefs.getSystemLanguage(AppClass.getAppContext()) + AppHelper.getChatParams();
    }

    /**
     * ids is used as a single path segment exactly as passed; any joining of several ids is left
     * to the caller.
     */
    public static String getUsersByIdsUrl(String ids) {
        return getBaseUrl() + "/get_users/" + ids;
    }

    public static String getUserPurchasesUrl(String userId) {
        return getBaseUrl() + "/users/" + userId + "/purchases";
    }

    /**
     * Online "production" host from CLibController; getBaseUrl and getPrefixedBaseUrl append the
     * bundle path to it.
     */
    private static String getOnlineBaseUrl() {
        return CLibController.getInstance().getBaseUrlOnline("production");
    }

    // A stored prefix overrides the default URL only when the override is enabled
    public static String getPrefixedBaseUrl() {
        // Unlike getBaseUrl, this never checks the offline flags, so it returns an online or
        // stored address even in offline mode.
        String prefixed_url = AppPrefs.getString(AppClass.getAppContext(), "prefix");
        if (FlavourConfig.allowPrefixOverride)
            if (TextUtils.isEmpty(prefixed_url)) {
                return getOnlineBaseUrl() + CLibController.getInstance().getBundleUrlOnline("production");
            } else {
                return prefixed_url;
            }
        else {
            return getOnlineBaseUrl() + CLibController.getInstance().getBundleUrlOnline("production");
        }
    }

    /**
     * Offline host with no bundle path; getOfflineBundleUrl adds the offline bundle path.
     */
    public static String getOfflineBaseUrl() {
        return CLibController.getInstance().getBaseUrlOfline("production");
    }

    public static String getUsersUrl() {
        return getBaseUrl() + "/users";
    }

    public static String getUserProfileUrl() {
        return getBaseUrl() + "/user/profile";
    }

    public static String getUserByIdUrl(String userId) {
        return getBaseUrl() + "/users/" + userId;
    }

    public static String getBadgeUrlFormat() {
        return "https://www.vendor.example/app/badges/%s";
    }

    public static String getUnfriendUrl() {
        return getBaseUrl() + "/user/unfriend";
    }

    public static String getValidatesUrl() {
        return getBaseUrl() + "/validates";
    }

    /**
     * Same override rule under "prefix_analytics". TextUtils.isEmpty treats both a missing (null)
     * and an empty stored value as unset, which falls back to the library's analytics host.
     */
    public static String getAnalyticsUrl2() {
        String prefixed_url = AppPrefs.getString(AppClass.getAppContext(), "prefix_analytics");
        if (FlavourConfig.allowPrefixOverride)
            if (TextUtils.isEmpty(prefixed_url)) {
                return CLibController.getInstance().getAnalyticsUrl("production");
            } else {
                return prefixed_url;
            }
        else {
            return CLibController.getInstance().getAnalyticsUrl("production");
        }
    }

    /**
     * Chooses the host for most endpoints here. The offline host is used only when both
     * AppFlags.isOfflineMode and AppHelper.enabledFlag are true. For example, offline mode with
     * enabledFlag false still produces an online URL.
     */
    public static String getBaseUrl() {
        // Offline mode uses the offline base URL without the bundle path
        if (AppFlags.isOfflineMode && AppHelper.enabledFlag) {
            return getOfflineBaseUrl();
        } else {
            String prefixed_url = AppPrefs.getString(AppClass.getAppContext(), "prefix");
            // When overrides are disabled, a stored prefix is ignored even if set. When they are
            // allowed but the prefix is empty, the result is the online host plus the bundle path.
            if (FlavourConfig.allowPrefixOverride)
                if (TextUtils.isEmpty(prefixed_url)) {
                    return getOnlineBaseUrl() + CLibController.getInstance().getBundleUrlOnline("production");
                } else {
                    return prefixed_url;
                }
            else {
                return getOnlineBaseUrl() + CLibController.getInstance().getBundleUrlOnline("production");
            }
        }
    }

    /**
     * Offline host plus offline bundle path; the offline branch of getBaseUrl returns the host
     * alone and does not call this.
     */
    public static String getOfflineBundleUrl() {
        return getOfflineBaseUrl() + CLibController.getInstance().getBundleUrlOffline("production");
    }

    public static String getAttributeIconUrlFormat() {
        return "assets://attributes_icons/%s.png";
    }

    public static String getValidateKeyUrl() {
        return getBaseUrl() + "/validate/key";
    }

    public static String getOtpSendUrl() {
        return getBaseUrl() + "/otp/send";
    }

    public static String getCountryUrl() {
        return getBaseUrl() + "/country";
    }

    public static String getLevelUrlFormat() {
        return "https://www.vendor.example/app/levels/%s";
    }

    public static String getOtpVerifyUrl() {
        return getBaseUrl() + "/otp/verify";
    }

    public static String getTripAdvisorReviewsUrl(String placeId) {
        // The key parameter is whatever CLibController.getTRI returns for an empty argument.
        // placeId is inserted unencoded into the path.
        return String.format(Locale.ENGLISH, "https://api.tripadvisor.com/api/partner/2.0/location/%s/reviews/?key=%s", placeId, CLibController.getInstance().getTRI(""));
    }

    public static String getRedemptionBaseUrl() {
        // Same override rule under "prefix_redemption"; both the redemption history and summary
        // URLs are built on this value.
        String prefixed_url = AppPrefs.getString(AppClass.getAppContext(), "prefix_redemption");
        if (FlavourConfig.allowPrefixOverride)
            if (TextUtils.isEmpty(prefixed_url)) {
                return CLibController.getInstance().getRedemptionHistoryUrl("production");
            } else {
                return prefixed_url;
            }
        else {
            return CLibController.getInstance().getRedemptionHistoryUrl("production");
        }
    }

    public static String getSharingSendUrl() {
        return getBaseUrl() + "/sharing/send";
    }

    public static String getHomeUrl() {
        return getBaseUrl() + "/home";
    }

    public static String getMessagingUrl2() {
        // Same override rule under "prefix_messaging", falling back to the library's messaging
        // host.
        String prefixed_url = AppPrefs.getString(AppClass.getAppContext(), "prefix_messaging");
        if (FlavourConfig.allowPrefixOverride)
            if (TextUtils.isEmpty(prefixed_url)) {
                return CLibController.getInstance().getMessagingUrl("production");
            } else {
                return prefixed_url;
            }
        else {
            return CLibController.getInstance().getMessagingUrl("production");
        }
    }

    public static String getWalletUrl(String userId, String systemLanguage) {
        // Nothing here reads the app context, so the caller must pass the language. Both platform
        // parameters are appended after the formatted part.
        return String.format(Locale.ENGLISH, "https://www.vendor.example/user-wallet?cid=%s&language=%s", userId, systemLanguage) + "&platform=android&__platform=android";
    }

    public static String getAppboyFeedUrl() {
        return getBaseUrl() + "/feed/appboy";
    }

    public static String getNumberUpdateUrl() {
        return getBaseUrl() + "/number/update";
    }

    public static String getRedemptionSummaryUrl() {
        // Uses the redemption host, so it follows the same override as the history URL.
        return getRedemptionBaseUrl() + "/user/redemption/summary";
    }

    public static String getSmilesPurchaseUrl() {
        return getBaseUrl() + "/smiles/purchase";
    }

    public static String getTutorialUrl() {
        return getBaseUrl() + "/app/tutorial";
    }

    public static String getFiltersUrl() {
        return getBaseUrl() + "/filters";
    }

    public static String getAppTabsUrl() {
        return getBaseUrl() + "/app/tabs";
    }

    public static String getConfigsUrl() {
        return getBaseUrl() + "/configs";
    }

    public static String getFriendsRankingUrl() {
        return getBaseUrl() + "/user/friends/ranking";
    }

    public static String getCheersConfigUrl() {
        return getBaseUrl() + "/configurations/cheers";
    }

    /**
     * Start coordinates are strings used as given. End coordinates are Doubles turned into text
     * with + "", so 25.2 becomes "25.2" and a null Double becomes "null" instead of throwing.
     * booking_type is fixed to NOW.
     */
    public static String getCareemPriceEstimateUrl(String startLat, String startLong, Double endLat, Double endLong, String productId) {
        String url = "https://interface.careem.com/v1/estimates/price?" +
                "start_latitude=%s&" +
                "start_longitude=%s&" +
                "end_latitude=%s&" +
                "end_longitude=%s&" +
                "booking_type=NOW&" +
                "product_id=%s";

        return String.format(Locale.ENGLISH, url, startLat, startLong, endLat + "", endLong + "", productId);
    }

    /**
     * Takes only start coordinates; unlike the price estimate, it has no destination or product
     * parameter.
     */
    public static String getCareemTimeEstimateUrl(String startLatitude, String startLongitude) {
        String url = "https://interface.careem.com/v1/estimates/time?" +
                "start_latitude=%s&" +
                "start_longitude=%s";

        return String.format(Locale.ENGLISH, url, startLatitude, startLongitude);
    }

    public static String getKaligoDeeplinkUrl() {
        return getBaseUrl() + "/kaligo/deeplink";
    }

    public static String getFaqsUrl() {
        // Same construction as the rules-of-use page: brand in the path, then the language and
        // chat parameters appended.
        return String.format(Locale.ENGLISH, "https://www.vendor.example/%s-FAQs", "hcvm") + "?language=" + AppPrefs.getSystemLanguage(AppClass.getAppContext()) + AppHelper.getChatParams();
    }

    public static String getSharingSendOffersUrl() {
        return getBaseUrl() + "/sharing/sendoffers";
    }

    public static String getSharingAcceptUrl() {
        return getBaseUrl() + "/sharing/accept";
    }

    public static String getHotelEnquiryUrl() {
        return getBaseUrl() + "/hotel/enquiry";
    }


}
