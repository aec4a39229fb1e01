package com.zalmefen.connect.models;

/**
 * Delivery banner of a location and category; cached in the database (one column per
 * field) and read back by location and category.
 */
public class ModelDeliveryRule {

    private long location_id;
    private String category_api_name;
    private String delivery_title;
    private String delivery_desc;
    private int product_id;
    private String delivery_product_title;
    private String delivery_image;

    public String getDelivery_title() {
        return delivery_title;
    }

    public String getDelivery_desc() {
        return delivery_desc;
    }

    public int getProduct_id() {
        return product_id;
    }

    public String getDelivery_product_title() {
        return delivery_product_title;
    }

    public String getDelivery_image() {
        return delivery_image;
    }

    public static String getLocationColumnName() {
        return "location_id";
    }

    public static String getCategoryAPIName() {
        return "category_api_name";
    }
}
