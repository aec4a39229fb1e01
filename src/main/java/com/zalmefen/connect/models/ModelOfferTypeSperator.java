package com.zalmefen.connect.models;

/**
 * Header row of an offer section (keyed by its product SKU); it folds the section.
 */
public class ModelOfferTypeSperator extends ModelOfferTypeItem {

    private String productTitle;
    private String productSku;
    private boolean expended;

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public String getProductSku() {
        return productSku;
    }

    public void setProductSku(String productSku) {
        this.productSku = productSku;
    }

    public boolean isExpended() {
        return expended;
    }

    public void setExpended(boolean expended) {
        this.expended = expended;
    }
}
