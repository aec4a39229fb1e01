package com.zalmefen.connect.models;

/**
 * Reply of the merchant call: the merchant with its outlets, offer sections, attributes, delivery
 * section and the member's standing (customer, smiles balance).
 */
public class ModelMerchentApiResponce {

    private String success;
    private String message;
    private ModelMerchant data;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public ModelMerchant getData() {
        return data;
    }
}
