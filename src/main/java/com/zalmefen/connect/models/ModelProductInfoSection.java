/*
 * Holds the text summaries shown for a product, together with its prices as a Gson JsonObject.
 */
package com.zalmefen.connect.models;

import com.google.gson.JsonObject;

/**
 * Summaries of a product; prices is a JSON object keyed by currency.
 */
public class ModelProductInfoSection {

    private String categorySummary;
    private String offerSummary;
    private String productSummary;
    private String savingsSummary;
    private String travelSummary;
    /**
     * Kept as a JsonObject tree so that any currency key can be read without a fixed field; get on
     * a missing key returns null.
     */
    private JsonObject prices;

    public String getCategorySummary() {
        return categorySummary;
    }

    public String getOfferSummary() {
        return offerSummary;
    }

    public String getProductSummary() {
        return productSummary;
    }

    public String getSavingsSummary() {
        return savingsSummary;
    }

    public String getTravelSummary() {
        return travelSummary;
    }

    public JsonObject getPrices() {
        return prices;
    }
}
