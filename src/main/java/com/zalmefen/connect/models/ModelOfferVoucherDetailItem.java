/*
 * Holds a title, colour and image for one voucher detail, all read-only through getters once
 * built.
 */
package com.zalmefen.connect.models;

/**
 * A voucher detail of an offer.
 */
public class ModelOfferVoucherDetailItem {

    private String title;
    private String color;
    private String image;

    public String getTitle() {
        return title;
    }

    public String getColor() {
        return color;
    }

    public String getImage() {
        return image;
    }
}
