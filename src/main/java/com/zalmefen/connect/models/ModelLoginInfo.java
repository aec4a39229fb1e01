/*
 * Holds the login reply: member identity and profile fields, a String-to-String validation map,
 * and three optional sections (reset password, already logged in, resend invite), each a small set
 * of display texts. The class never assigns anything, so an absent section reads null and callers
 * must check each one before use.
 */
package com.zalmefen.connect.models;

import java.util.HashMap;

/**
 * The member's data returned at login (also the data of a VIP key unlock), with the
 * follow-up sections a failed login may carry.
 */
public class ModelLoginInfo {

    /**
     * Read with getRegistration_required, a get prefix on a boolean, while new_user uses
     * isNew_user; both read false when unset.
     */
    private boolean registration_required;
    private String message;
    /**
     * user_id is a String, unlike long ids such as UserFriendsRanking.userId, so comparing them
     * needs a conversion.
     */
    private String user_id;
    private String email;
    private String member_type;
    private String currency;
    private boolean new_user;
    /**
     * push_notifications and is_demographics_updated are flags held as text, so they are tested by
     * comparing strings.
     */
    private String push_notifications;
    /**
     * The date of birth is raw text, and the class does not parse it.
     */
    private String date_of_birth;
    private String nationality;
    private String home_address;
    private String work_address;
    private String device_install_token;
    private String is_demographics_updated;
    /**
     * Null when absent; ModelHomeScreenInfo keeps a map of the same shape under validationParams.
     */
    private HashMap<String, String> validation_params;
    /**
     * Each section is null unless the reply filled it, and nothing here stops more than one from
     * being present.
     */
    private ModelResetPassInfo resetPasswordSection;
    private ModelUserAlreadyLogedIn userAlreadyLoggedinSection;
    private ModelResendInvitaionSection resendInviteSection;

    public boolean getRegistration_required() {
        return registration_required;
    }

    public String getMessage() {
        return message;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getEmail() {
        return email;
    }

    public String getMember_type() {
        return member_type;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean isNew_user() {
        return new_user;
    }

    public String getPush_notifications() {
        return push_notifications;
    }

    public String getDate_of_birth() {
        return date_of_birth;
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

    public String getDevice_install_token() {
        return device_install_token;
    }

    public String getIs_demographics_updated() {
        return is_demographics_updated;
    }

    public HashMap<String, String> getValidation_params() {
        return validation_params;
    }

    public ModelResetPassInfo getResetPasswordSection() {
        return resetPasswordSection;
    }

    public ModelUserAlreadyLogedIn getUserAlreadyLoggedinSection() {
        return userAlreadyLoggedinSection;
    }

    public ModelResendInvitaionSection getResendInviteSection() {
        return resendInviteSection;
    }

    public static class ModelResetPassInfo {

        private String title;
        private String buttonTitle;
        private String message;
        private String image;

        public String getTitle() {
            return title;
        }

        public String getButtonTitle() {
            return buttonTitle;
        }

        public String getMessage() {
            return message;
        }

        public String getImage() {
            return image;
        }
    }

    public static class ModelUserAlreadyLogedIn {

        private String title;
        private String message;
        /**
         * These fields give the two button labels; the class attaches no action to either.
         */
        private String yesButtonTitle;
        private String noButtonTitle;
        private String image;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getYesButtonTitle() {
            return yesButtonTitle;
        }

        public String getNoButtonTitle() {
            return noButtonTitle;
        }

        public String getImage() {
            return image;
        }
    }

    public static class ModelResendInvitaionSection {

        /**
         * This section has its own email field, separate from the outer email of ModelLoginInfo.
         */
        private String email;
        private String title;
        private String message;
        private String btnTxt;
        /**
         * A flag kept as text, so showing the continue button depends on comparing this string;
         * continueBtnTitle supplies its label.
         */
        private String showContinueButton;
        private String continueBtnTitle;

        public String getEmail() {
            return email;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getBtnTxt() {
            return btnTxt;
        }

        public String getShowContinueButton() {
            return showContinueButton;
        }

        public String getContinueBtnTitle() {
            return continueBtnTitle;
        }
    }
}
