/*
 * Names the products reply and nests Product, a static class holding a product's numeric id and
 * its SKU string.
 */
package com.zalmefen.connect.models;

/**
 * Reply of the products call.
 */
public class ModelProductsApiResult {

    public static class Product {

        private int id;
        private String sku;

        public int getId() {
            return id;
        }

        public String getSku() {
            return sku;
        }
    }
}
