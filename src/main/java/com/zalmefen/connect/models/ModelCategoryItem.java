/*
 * Plain category record with no logic. The class never sets its fields itself, so unset text reads
 * null and an unset categoryId reads 0.
 */
package com.zalmefen.connect.models;

/**
 * An offer category (a tile of the home categories section); cached as JSON by CategoryCache.
 */
public class ModelCategoryItem {

    private String apiName;
    private String analyticsCategoryName;
    private String displayName;
    private String categoryColor;
    private int categoryId;
    private String image;
    /**
     * Two pin images are kept, mapPinUrl and mapPinInvalidUrl, and the class does not choose
     * between them.
     */
    private String mapPinUrl;
    private String mapPinInvalidUrl;

    public String getApiName() {
        return apiName;
    }

    public String getAnalyticsCategoryName() {
        return analyticsCategoryName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCategoryColor() {
        return categoryColor;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getImage() {
        return image;
    }

    public String getMapPinUrl() {
        return mapPinUrl;
    }

    public String getMapPinInvalidUrl() {
        return mapPinInvalidUrl;
    }
}
