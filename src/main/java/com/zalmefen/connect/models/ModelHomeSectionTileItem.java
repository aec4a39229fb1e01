/*
 * Extends ModelCategoryItem, so every tile also has the category getters, and a tile filled
 * without category data leaves those inherited fields null or 0. Its own fields add texts,
 * colours, images, links, an optional ModelHomeProductInfo and the nested Savings figures. The
 * class sets none of them itself.
 */
package com.zalmefen.connect.models;

import java.util.List;

/**
 * A tile of a home section; the categories section holds category tiles.
 */
public class ModelHomeSectionTileItem extends ModelCategoryItem {

    private String identifier;
    private String tileId;
    /**
     * Both messages (a list) and message (a single string) exist, and filling one does not fill
     * the other.
     */
    private List<String> messages;
    private String mainTopTextColor;
    private String mainTopColor;
    private String mainTopImage;
    private Savings savings;
    private String welcomeTitle;
    private String foregroundText;
    private String foregroundTextAdditional;
    private String bannerImage;
    private String logo;
    private String message;
    private ModelHomeProductInfo productInfo;
    /**
     * These are the same two link fields as in ModelGetAwayDeeplinkInfo.GetawayInfoModel; the
     * class chooses neither, and does not relate them to is_external_link.
     */
    private String getAwaySdkDeepLink;
    private String deepLink;
    /**
     * Read through getIs_external_link, a get prefix on a boolean; it reads false when not filled.
     */
    private boolean is_external_link;

    public String getIdentifier() {
        return identifier;
    }

    public String getTileId() {
        return tileId;
    }

    public List<String> getMessages() {
        return messages;
    }

    public String getMainTopTextColor() {
        return mainTopTextColor;
    }

    public String getMainTopColor() {
        return mainTopColor;
    }

    public String getMainTopImage() {
        return mainTopImage;
    }

    public Savings getSavings() {
        return savings;
    }

    public String getWelcomeTitle() {
        return welcomeTitle;
    }

    public String getForegroundText() {
        return foregroundText;
    }

    public String getForegroundTextAdditional() {
        return foregroundTextAdditional;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public String getLogo() {
        return logo;
    }

    public String getMessage() {
        return message;
    }

    public ModelHomeProductInfo getProductInfo() {
        return productInfo;
    }

    public String getGetAwaySdkDeepLink() {
        return getAwaySdkDeepLink;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public boolean getIs_external_link() {
        return is_external_link;
    }

    /**
     * The member's savings shown on the savings tile.
     */
    public static class Savings {

        /**
         * A double, so it can hold fractions, while the label is separate ready-made text; the
         * class does not format one from the other.
         */
        private double savings_this_year;
        private String savings_this_year_label;
        private long smiles_earned;
        private long offers_used;

        public double getSavings_this_year() {
            return savings_this_year;
        }

        public String getSavings_this_year_label() {
            return savings_this_year_label;
        }

        public long getSmiles_earned() {
            return smiles_earned;
        }

        public long getOffers_used() {
            return offers_used;
        }
    }
}
