package com.zalmefen.connect.models;

/**
 * Divider row with a title in the friends list.
 */
public class ModelDividerTitle {

    private String title;

    public ModelDividerTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
