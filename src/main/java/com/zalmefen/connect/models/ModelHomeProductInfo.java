/*
 * Product text for a home tile; price is a String kept apart from currency, so it needs parsing
 * before any arithmetic.
 */
package com.zalmefen.connect.models;

public class ModelHomeProductInfo {

    private String currency;
    private String price;
    private String subTitle;

    public String getCurrency() {
        return currency;
    }

    public String getPrice() {
        return price;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
