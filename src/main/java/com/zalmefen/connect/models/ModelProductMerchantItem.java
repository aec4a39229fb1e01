package com.zalmefen.connect.models;

/**
 * A merchant of a product; category holds comma-separated category ids.
 */
public class ModelProductMerchantItem {

    private String name;
    private String logo_small_url;
    private String cuisine;
    private String category;
    private String is_cheers;
    private String is_delivery;
    private String is_more_sa;

    public String getName() {
        return name;
    }

    public String getLogo_small_url() {
        return logo_small_url;
    }

    public String getCuisine() {
        return cuisine;
    }

    public String getCategory() {
        return category;
    }

    public String getIs_cheers() {
        return is_cheers;
    }

    public String getIs_delivery() {
        return is_delivery;
    }

    public String getIs_more_sa() {
        return is_more_sa;
    }
}
