/*
 * Holds an outlet's review location id, review count and rating image URL; the count is a String,
 * so callers must parse it before any arithmetic.
 */
package com.zalmefen.connect.models;

/**
 * Review summary of an outlet.
 */
public class ModelOutletTAInfo {

    private String location_id;
    private String num_reviews;
    private String rating_image_url;

    public String getLocation_id() {
        return location_id;
    }

    public String getNum_reviews() {
        return num_reviews;
    }

    public String getRating_image_url() {
        return rating_image_url;
    }
}
