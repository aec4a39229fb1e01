package com.zalmefen.connect.models;

/**
 * A product of the member; expiryDate is yyyy-MM-dd'T'HH:mm:ssZ.
 */
public class ModelMyProductItem {

    private String id;
    private String name;
    private String expiryDate;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getExpiryDate() {
        return expiryDate;
    }
}
