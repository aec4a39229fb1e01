package com.zalmefen.connect.models;

/**
 * Title row above a group of merchant attributes.
 */
public class ModelMerchantAttributesSeperator {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
