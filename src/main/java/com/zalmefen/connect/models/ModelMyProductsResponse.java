package com.zalmefen.connect.models;

import java.util.List;

/**
 * Reply of the member's products call.
 */
public class ModelMyProductsResponse {

    private List<ModelMyProductISectionItem> data;

    public List<ModelMyProductISectionItem> getData() {
        return data;
    }
}
