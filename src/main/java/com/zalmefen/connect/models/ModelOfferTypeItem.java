package com.zalmefen.connect.models;

/**
 * Base of the rows of the merchant offers list that carry a row type.
 */
public class ModelOfferTypeItem {

    private int itemType;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
