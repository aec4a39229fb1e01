/*
 * Wraps two lists under data, the travel countries and the global travel ads; data and each list
 * are null when unset, so callers check each step.
 */
package com.zalmefen.connect.models;

import java.util.List;

/**
 * Reply of the travel countries call.
 */
public class ModelTravelCountriesResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private List<ModelTravelCountry> countries;
        private List<ModelGlobalTravelAds> globalTravelAds;

        public List<ModelTravelCountry> getCountries() {
            return countries;
        }

        public List<ModelGlobalTravelAds> getGlobalTravelAds() {
            return globalTravelAds;
        }
    }
}
