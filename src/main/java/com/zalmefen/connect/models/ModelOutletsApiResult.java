/*
 * Wraps the outlets reply in a nested Data holder: the outlet list, the featured merchants, and
 * the message to show in place of outlets. Callers go through getData() first, and it returns null
 * when no data was set.
 */
package com.zalmefen.connect.models;

import java.util.List;

/**
 * Reply of the outlets call.
 */
public class ModelOutletsApiResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private List<ModelOutletItem> outlets;
        private List<ModelMerchant> featured_merchants;
        private ModelNoOutletsMessage promoteUserToBuyProduct;

        public List<ModelOutletItem> getOutlets() {
            return outlets;
        }

        public List<ModelMerchant> getFeatured_merchants() {
            return featured_merchants;
        }

        public ModelNoOutletsMessage getPromoteUserToBuyProduct() {
            return promoteUserToBuyProduct;
        }
    }
}
