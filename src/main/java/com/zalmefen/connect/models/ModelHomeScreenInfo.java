/*
 * Holds the home screen reply. Data carries the home sections, access and travel settings, upgrade
 * button styling and the getaways pre-popup, whose content lists Section items. Every part is read
 * through getters and never assigned here, so a missing part reads null, or false for the one
 * boolean.
 */
package com.zalmefen.connect.models;

import java.util.HashMap;
import java.util.List;

/**
 * Reply of the home screen call.
 */
public class ModelHomeScreenInfo {

    private ModelHomeInfoData data;

    public ModelHomeInfoData getData() {
        return data;
    }

    public static class ModelHomeInfoData {

        /**
         * The ModelHomeSectionItem entries keep the order they were filled in; the class does not
         * sort them.
         */
        private List<ModelHomeSectionItem> homeSections;
        private String kaligoEncryptedString;
        /**
         * A String-to-String map, null when absent; its entries are read as they are.
         */
        private HashMap<String, String> validationParams;
        /**
         * The enable switches here are Strings, unlike showUpgradeButton, so they are tested by
         * comparing text.
         */
        private String isAccessTravelEnable;
        private String accessUrl;
        private String accessMemberId;
        private String accessToken;
        private String kaligoSignInApiEndpoint;
        private String isKaligoTravelEnable;
        /**
         * This is the only boolean in Data, so an absent value reads false.
         */
        private boolean showUpgradeButton;
        private String upgradeBtnTitle;
        /**
         * Colours are kept as text, and the class does not check their format.
         */
        private String upgradeButtonBackgroundColor;
        private String upgradeButtonTitleColor;
        /**
         * Null when the reply has no pre-popup, so check it before reading its sections.
         */
        private GetawaysPrePopupContent getawaysPrePopupContent;

        public List<ModelHomeSectionItem> getHomeSections() {
            return homeSections;
        }

        public String getKaligoEncryptedString() {
            return kaligoEncryptedString;
        }

        public HashMap<String, String> getValidationParams() {
            return validationParams;
        }

        public String getIsAccessTravelEnable() {
            return isAccessTravelEnable;
        }

        public String getAccessUrl() {
            return accessUrl;
        }

        public String getAccessMemberId() {
            return accessMemberId;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getKaligoSignInApiEndpoint() {
            return kaligoSignInApiEndpoint;
        }

        public String getIsKaligoTravelEnable() {
            return isKaligoTravelEnable;
        }

        /**
         * A get prefix on a boolean, unlike the is prefix used by other models.
         */
        public boolean getShowUpgradeButton() {
            return showUpgradeButton;
        }

        public String getUpgradeBtnTitle() {
            return upgradeBtnTitle;
        }

        public String getUpgradeButtonBackgroundColor() {
            return upgradeButtonBackgroundColor;
        }

        public String getUpgradeButtonTitleColor() {
            return upgradeButtonTitleColor;
        }

        /** What the getaways pre-popup shows before the travel category opens. */
        public GetawaysPrePopupContent getGetawaysPrePopupContent() {
            return getawaysPrePopupContent;
        }
    }

    /**
     * Content of the getaways pre-popup: a title, a background and its sections.
     */
    public static class GetawaysPrePopupContent {

        private String screen_title;
        private String backgroundImage;
        /**
         * Sections keep the order they were filled in; each carries its own identifier, images and
         * button styling.
         */
        private List<Section> sections;

        public String getScreen_title() {
            return screen_title;
        }

        public String getBackgroundImage() {
            return backgroundImage;
        }

        public List<Section> getSections() {
            return sections;
        }
    }

    public static class Section {

        /**
         * The class never compares this text, so telling sections apart is left to callers.
         */
        private String sectionIdentifier;
        private String sectionTitle;
        private String sectionButtonTitle;
        private String sectionTopImage;
        private String sectionBackgroundImage;
        private String sectionButtonAccessoryImage;
        private String sectionButtonBackgroundColor;

        public String getSectionIdentifier() {
            return sectionIdentifier;
        }

        public String getSectionTitle() {
            return sectionTitle;
        }

        public String getSectionButtonTitle() {
            return sectionButtonTitle;
        }

        public String getSectionTopImage() {
            return sectionTopImage;
        }

        public String getSectionBackgroundImage() {
            return sectionBackgroundImage;
        }

        public String getSectionButtonAccessoryImage() {
            return sectionButtonAccessoryImage;
        }

        public String getSectionButtonBackgroundColor() {
            return sectionButtonBackgroundColor;
        }
    }
}
