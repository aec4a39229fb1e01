package com.zalmefen.connect.models;

/**
 * Reply of the member's products call.
 */
public class ModelMyProductsResponse {
}
