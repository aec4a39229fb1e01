/*
 * A suggestion row's name and icon strings, read-only here, null unless filled.
 */
package com.zalmefen.connect.models;

/**
 * A search suggestion row.
 */
public class ModelSearchSuggestionItem {

    private String name;
    private String icon;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
