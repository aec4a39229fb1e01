/*
 * Locations reply: a version string, an int http_response and a Data list of ModelLocationItem.
 * The version is text, so compare it by equality, not numeric order.
 */
package com.zalmefen.connect.models;

import java.util.List;

public class ModelLocationApiResponce {

    private String version;
    private int http_response;
    private Data data;

    public String getVersion() {
        return version;
    }

    public int getHttp_response() {
        return http_response;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        private List<ModelLocationItem> locations;

        public List<ModelLocationItem> getLocations() {
            return locations;
        }
    }
}
