/*
 * Groups the supplements block of the product detail screen: a section title and its tiles, each
 * with text, images and a border colour.
 */
package com.zalmefen.connect.models;

import java.util.List;

public class ModelProductSupplements {

    private String productSupplementsSectionTitle;
    private List<ModelProductSupplementsSectionTile> productSupplementsSectionTiles;

    public String getProductSupplementsSectionTitle() {
        return productSupplementsSectionTitle;
    }

    public List<ModelProductSupplementsSectionTile> getProductSupplementsSectionTiles() {
        return productSupplementsSectionTiles;
    }
}
