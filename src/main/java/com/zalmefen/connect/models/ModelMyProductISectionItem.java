/*
 * Groups the member's products under a section title with an int selection marker; each product
 * keeps its own id, name and expiry date.
 */
package com.zalmefen.connect.models;

import java.util.List;

/**
 * A section of the member's products.
 */
public class ModelMyProductISectionItem {

    private String sectionTitle;
    private int isSelected;
    private List<ModelMyProductItem> products;

    public String getSectionTitle() {
        return sectionTitle;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public List<ModelMyProductItem> getProducts() {
        return products;
    }
}
