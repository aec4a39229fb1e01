package com.zalmefen.connect.models;

/**
 * Separator row with a title in the search results.
 */
public class ModelSeperator {

    private String title;

    public String getTitle() {
        return title;
    }
}
