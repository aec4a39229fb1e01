package com.zalmefen.connect.models;

/**
 * Reply of the merchant call.
 */
public class ModelMerchentApiResponce {
}
