/*
 * Holds one supplement tile: a title, a description, a main image, a thumbnail image and a border
 * colour. All are Strings read through getters, and there are no setters, so a built tile does not
 * change.
 */
package com.zalmefen.connect.models;

public class ModelProductSupplementsSectionTile {

    private String title;
    private String description;
    private String mainImage;
    private String thumbnailImage;
    private String borderColor;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getMainImage() {
        return mainImage;
    }

    public String getThumbnailImage() {
        return thumbnailImage;
    }

    public String getBorderColor() {
        return borderColor;
    }
}
