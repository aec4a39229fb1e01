/*
 * Wraps the cheers config reply: one Data holding a list of ModelCheersRule and a list of
 * ModelDeliveryRule, either of which stays null when not filled.
 */
package com.zalmefen.connect.models;

import java.util.List;

public class ModelCheersConfigApiResponce {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private List<ModelCheersRule> cheers_rules;
        private List<ModelDeliveryRule> delivery_rules;

        public List<ModelCheersRule> getCheers_rules() {
            return cheers_rules;
        }

        public List<ModelDeliveryRule> getDelivery_rules() {
            return delivery_rules;
        }
    }
}
