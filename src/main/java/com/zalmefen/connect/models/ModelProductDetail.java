package com.zalmefen.connect.models;

/**
 * A block of the product detail screen: product info, merchants or supplements.
 */
public class ModelProductDetail {

    private ModelProductInfoSection productInfoSection;
    private ModelMerchantInfoSection merchantInfoSection;
    private ModelProductSupplements productSupplements;

    public ModelProductInfoSection getProductInfoSection() {
        return productInfoSection;
    }

    public ModelMerchantInfoSection getMerchantInfoSection() {
        return merchantInfoSection;
    }

    public ModelProductSupplements getProductSupplements() {
        return productSupplements;
    }
}
