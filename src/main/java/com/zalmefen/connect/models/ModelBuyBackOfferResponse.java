/*
 * Holds the buy-back reply: a top-level message and, inside Data, the success flag, which reads
 * false when Data is filled without it.
 */
package com.zalmefen.connect.models;

public class ModelBuyBackOfferResponse {

    private String message;
    private Data data;

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        private boolean success;

        public boolean isSuccess() {
            return success;
        }
    }
}
