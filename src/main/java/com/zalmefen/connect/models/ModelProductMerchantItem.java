package com.zalmefen.connect.models;

/**
 * A merchant of a product (its name, logos, cuisine and comma-separated category ids are the
 * merchant's), with the flags of its badges.
 */
public class ModelProductMerchantItem extends ModelMerchant {

    private String is_cheers;
    private String is_delivery;
    private String is_more_sa;

    public String getIs_cheers() {
        return is_cheers;
    }

    public String getIs_delivery() {
        return is_delivery;
    }

    public String getIs_more_sa() {
        return is_more_sa;
    }
}
