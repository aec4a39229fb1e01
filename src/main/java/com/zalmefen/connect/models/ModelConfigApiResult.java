/*
 * Holds the app config reply. Data bundles the config item, the customer profile
 * (ModelUserProfileResponce.ModelUserProfile) and a list of pending entries, each grouping
 * ModelSharedOffer items under a user name. Every field is only read through getters and none is
 * assigned here, so absent parts come back null, 0 or false.
 */
package com.zalmefen.connect.models;

import java.util.List;

/**
 * Reply of the app config call.
 */
public class ModelConfigApiResult {

    private ModelConfigData data;

    public ModelConfigData getData() {
        return data;
    }

    public static class ModelConfigData {

        /**
         * This is null when the reply has no config part, so any getter chained on it needs a null
         * check first.
         */
        private ModelConfigItem config;
        private ModelUserProfileResponce.ModelUserProfile customer;
        /**
         * The list may be null as well as empty, so callers should test for both.
         */
        private List<ModelEntryObject> offer_pinging_pending;

        public ModelConfigItem getConfig() {
            return config;
        }

        public ModelUserProfileResponce.ModelUserProfile getCustomer() {
            return customer;
        }

        public List<ModelEntryObject> getOffer_pinging_pending() {
            return offer_pinging_pending;
        }
    }

    /**
     * Versions of the cached lists and the feature switches.
     */
    public static class ModelConfigItem {

        /**
         * Every field here is a String, switches included. A switch is tested by comparing its
         * text, and a version by string equality, not numeric order; for example, "10" sorts
         * before "9" as text.
         */
        private String logAnalytics;
        private String countries;
        private String currencies;
        private String locations;
        private String filters;
        private String cartUrl;
        private String liveChatEnabled;
        private String getawaysEnable;
        private String isSp;
        private String demographicsEnabled;
        private String demographicsFormCancelable;
        private String demographicsScreenLocations;
        private String isCaptchaVerification;
        /**
         * All codes arrive in one string, and the class does not split it.
         */
        private String otpEnabledCountryCodes;

        public String getLogAnalytics() {
            return logAnalytics;
        }

        public String getCountries() {
            return countries;
        }

        public String getCurrencies() {
            return currencies;
        }

        public String getLocations() {
            return locations;
        }

        public String getFilters() {
            return filters;
        }

        public String getCartUrl() {
            return cartUrl;
        }

        public String getLiveChatEnabled() {
            return liveChatEnabled;
        }

        public String getGetawaysEnable() {
            return getawaysEnable;
        }

        public String getIsSp() {
            return isSp;
        }

        public String getDemographicsEnabled() {
            return demographicsEnabled;
        }

        public String getDemographicsFormCancelable() {
            return demographicsFormCancelable;
        }

        public String getDemographicsScreenLocations() {
            return demographicsScreenLocations;
        }

        public String getIsCaptchaVerification() {
            return isCaptchaVerification;
        }

        public String getOtpEnabledCountryCodes() {
            return otpEnabledCountryCodes;
        }
    }

    /**
     * Offers another member shared with this one, still to be accepted.
     */
    public static class ModelEntryObject {

        /**
         * location_id is a String here, while ModelCheersRule stores location_id as a long, so
         * matching the two needs a conversion such as Long.parseLong.
         */
        private long entryId;
        private String userName;
        private boolean is_cheers;
        private String location_id;
        private List<ModelSharedOffer> offers;

        public long getEntryId() {
            return entryId;
        }

        public String getUserName() {
            return userName;
        }

        /**
         * The getter keeps the field's name, is_cheers, instead of taking a get prefix.
         */
        public boolean is_cheers() {
            return is_cheers;
        }

        public String getLocation_id() {
            return location_id;
        }

        public List<ModelSharedOffer> getOffers() {
            return offers;
        }
    }

    public static class ModelSharedOffer {

        private String offer_name;
        /**
         * offer_valid_to is raw text; the class does not parse it as a date.
         */
        private String offer_valid_to;
        private String category;
        private String logoSmallUrl;

        public String getOffer_name() {
            return offer_name;
        }

        public String getOffer_valid_to() {
            return offer_valid_to;
        }

        public String getCategory() {
            return category;
        }

        public String getLogoSmallUrl() {
            return logoSmallUrl;
        }
    }
}
