/*
 * Wraps the product detail reply: getData() leads to a list of blocks, each a ModelProductDetail,
 * kept in the order given.
 */
package com.zalmefen.connect.models;

import java.util.List;

/**
 * Reply of the product detail call.
 */
public class ModelProductDetailResponce {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private List<ModelProductDetail> productDetails;

        public List<ModelProductDetail> getProductDetails() {
            return productDetails;
        }
    }
}
