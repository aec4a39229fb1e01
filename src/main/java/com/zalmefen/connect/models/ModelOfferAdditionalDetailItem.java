/*
 * Holds the title, colour and image of one detail chip; title and colour can be replaced after
 * loading, while the image has no setter.
 */
package com.zalmefen.connect.models;

/**
 * A detail chip of an offer.
 */
public class ModelOfferAdditionalDetailItem {

    private String title;
    private String color;
    private String image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getImage() {
        return image;
    }
}
