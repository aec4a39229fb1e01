package com.zalmefen.connect.models;

import java.util.List;

/**
 * Pickup time estimates of the ride-hailing API, one entry per car type.
 */
public class CareemTimeResponse {

    private List<CareemTime> times;

    public List<CareemTime> getTimes() {
        return times;
    }

    public static class CareemTime {

        private String display_name;
        private long eta;
        private String product_id;

        public String getDisplay_name() {
            return display_name;
        }

        public long getEta() {
            return eta;
        }

        public String getProduct_id() {
            return product_id;
        }
    }
}
