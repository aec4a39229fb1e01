package com.zalmefen.connect.models;

/**
 * A member's favourite merchant, stored in the database.
 */
public class ModelFavouriteInfo {

    private int user_id;
    private long merchent_id;

    public long getMerchent_id() {
        return merchent_id;
    }

    public static String getUserIDFieldName() {
        return "user_id";
    }
}
