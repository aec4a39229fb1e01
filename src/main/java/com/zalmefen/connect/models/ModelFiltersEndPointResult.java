/*
 * Filters reply: an int http_response, which reads 0 when absent, and the ModelFilterCategoryItem
 * list, which reads null when absent.
 */
package com.zalmefen.connect.models;

import java.util.List;

public class ModelFiltersEndPointResult {

    private int http_response;
    private List<ModelFilterCategoryItem> data;

    public int getHttp_response() {
        return http_response;
    }

    public List<ModelFilterCategoryItem> getData() {
        return data;
    }
}
