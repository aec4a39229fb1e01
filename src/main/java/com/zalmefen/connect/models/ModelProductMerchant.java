package com.zalmefen.connect.models;

/**
 * A top merchant of a product; colorCode is a hex colour without "#".
 */
public class ModelProductMerchant {

    private String name;
    private String logoUrl;
    private String logoSmallUrl;
    private String totalSavings;
    private String colorCode;

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getLogoSmallUrl() {
        return logoSmallUrl;
    }

    public String getTotalSavings() {
        return totalSavings;
    }

    public String getColorCode() {
        return colorCode;
    }
}
