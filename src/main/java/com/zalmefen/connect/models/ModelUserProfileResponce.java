/*
 * Wraps one user profile under data. The profile keeps most values as strings, even flags and
 * dates such as do_not_email, using_trial and membership_expiration_date, so callers parse or
 * compare text rather than test booleans. Only own_cheers is a boolean and validation_params a
 * map. Every member is read-only, with no setters.
 */
package com.zalmefen.connect.models;

import java.util.HashMap;

public class ModelUserProfileResponce {

    private ModelUserProfile data;

    public ModelUserProfile getData() {
        return data;
    }

    public static class ModelUserProfile {

        private String email;
        /**
         * Date text in whatever format it was given; nothing here parses or checks it.
         */
        private String date_of_birth;
        /**
         * Both email flags are strings, not booleans, so callers compare their text.
         */
        private String do_not_email;
        private String third_do_not_email;
        private String mobile_phone;
        private String country_of_residence;
        private String firstname;
        private String lastname;
        private String currency;
        /**
         * Also text; comparing it with today needs parsing on the caller's side.
         */
        private String membership_expiration_date;
        private String using_trial;
        private String member_type;
        private String affiliate_code;
        private String push_notifications;
        private String nationality;
        private String home_address;
        private String work_address;
        /**
         * The only boolean of the profile; reads false when unset.
         */
        private boolean own_cheers;
        private String is_demographics_updated;
        private String verification_state;
        /**
         * Declared as the concrete HashMap type, not Map; null when unset, so check it before any
         * lookup.
         */
        private HashMap<String, String> validation_params;

        public String getEmail() {
            return email;
        }

        public String getDate_of_birth() {
            return date_of_birth;
        }

        public String getDo_not_email() {
            return do_not_email;
        }

        public String getThird_do_not_email() {
            return third_do_not_email;
        }

        public String getMobile_phone() {
            return mobile_phone;
        }

        public String getCountry_of_residence() {
            return country_of_residence;
        }

        public String getFirstname() {
            return firstname;
        }

        public String getLastname() {
            return lastname;
        }

        public String getCurrency() {
            return currency;
        }

        public String getMembership_expiration_date() {
            return membership_expiration_date;
        }

        public String getUsing_trial() {
            return using_trial;
        }

        public String getMember_type() {
            return member_type;
        }

        public String getAffiliate_code() {
            return affiliate_code;
        }

        public String getPush_notifications() {
            return push_notifications;
        }

        public String getNationality() {
            return nationality;
        }

        public String getHome_address() {
            return home_address;
        }

        public String getWork_address() {
            return work_address;
        }

        public boolean isOwn_cheers() {
            return own_cheers;
        }

        public String getIs_demographics_updated() {
            return is_demographics_updated;
        }

        public String getVerification_state() {
            return verification_state;
        }

        public HashMap<String, String> getValidation_params() {
            return validation_params;
        }
    }
}
