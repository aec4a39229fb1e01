package com.zalmefen.connect.models;

import java.util.List;

/**
 * Reply of the product detail call.
 */
public class ModelProductDetailResponce {

    public static class Data {

        private List<ModelProductDetail> productDetails;

        public List<ModelProductDetail> getProductDetails() {
            return productDetails;
        }
    }
}
