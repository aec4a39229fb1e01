/*
 * Describes one offer section of a merchant: its product ids, flags for the section kind and the
 * purchase button, and the offers to show. The SKU and the offer list can be replaced, and clone
 * lets a caller copy the section before changing it.
 */
package com.zalmefen.connect.models;

import java.util.List;

/**
 * An offer section of a merchant (one product), with its offers.
 */
public class ModelOffersSectionItem implements Cloneable {

    private String section_name;
    private String product_sku;
    private int product_id;
    private int purchase_product_id;
    private boolean is_pinged_section;
    private boolean is_delivery_section;
    private boolean is_show_purchase_button;
    private List<ModelSectionedOfferItem> offers_to_display;

    public String getSection_name() {
        return section_name;
    }

    public String getProduct_sku() {
        return product_sku;
    }

    public void setProduct_sku(String product_sku) {
        this.product_sku = product_sku;
    }

    public int getProduct_id() {
        return product_id;
    }

    public int getPurchase_product_id() {
        return purchase_product_id;
    }

    public boolean is_pinged_section() {
        return is_pinged_section;
    }

    public boolean is_delivery_section() {
        return is_delivery_section;
    }

    public boolean is_show_purchase_button() {
        return is_show_purchase_button;
    }

    public List<ModelSectionedOfferItem> getOffers_to_display() {
        return offers_to_display;
    }

    public void setOffers_to_display(List<ModelSectionedOfferItem> offers_to_display) {
        this.offers_to_display = offers_to_display;
    }

    /**
     * Object.clone copies field by field, so the clone shares offers_to_display with the original.
     * Calling setOffers_to_display on the clone leaves the original alone, but adding to the
     * shared list changes both. Cloneable is implemented, so the declared exception is not thrown
     * here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
