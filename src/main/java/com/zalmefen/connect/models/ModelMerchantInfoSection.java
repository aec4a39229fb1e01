/*
 * Groups a titled section of the product detail screen with the merchants listed under it, kept in
 * list order.
 */
package com.zalmefen.connect.models;

import java.util.List;

public class ModelMerchantInfoSection {

    private String merchantSectionTitle;
    private List<ModelProductMerchant> merchants;

    public String getMerchantSectionTitle() {
        return merchantSectionTitle;
    }

    public List<ModelProductMerchant> getMerchants() {
        return merchants;
    }
}
