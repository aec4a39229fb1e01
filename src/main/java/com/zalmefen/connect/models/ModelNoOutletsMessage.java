package com.zalmefen.connect.models;

/**
 * What the outlets list shows when it has no outlets for the member.
 */
public class ModelNoOutletsMessage {

    private String description;
    private String image;
    private String bottomButtonTitle;

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getBottomButtonTitle() {
        return bottomButtonTitle;
    }
}
