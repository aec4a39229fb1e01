/*
 * Holds the shared offers history as a list of entries. Each entry names the offer and merchant,
 * the sender and recipient, a creation date, a category and a small logo URL.
 */
package com.zalmefen.connect.models;

import java.util.List;

/**
 * Reply of the shared offers history call.
 */
public class ModelReceivedOffersApiResult {

    private List<ModelReceivedOffersObject> data;

    public List<ModelReceivedOffersObject> getData() {
        return data;
    }

    public static class ModelReceivedOffersObject {

        private String offerName;
        private String merchantName;
        private String senderName;
        private String recipienName;
        /**
         * Kept as the String it arrived in; nothing here parses it, so sorting or formatting by
         * date needs parsing first.
         */
        private String createdDate;
        private String category;
        private String logoSmallUrl;

        public String getOfferName() {
            return offerName;
        }

        public String getMerchantName() {
            return merchantName;
        }

        public String getSenderName() {
            return senderName;
        }

        public String getRecipienName() {
            return recipienName;
        }

        public String getCreatedDate() {
            return createdDate;
        }

        public String getCategory() {
            return category;
        }

        public String getLogoSmallUrl() {
            return logoSmallUrl;
        }
    }
}
