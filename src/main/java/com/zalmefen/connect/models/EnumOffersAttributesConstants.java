package com.zalmefen.connect.models;

/**
 * View types of the offer detail chips (0 is the empty placeholder).
 */
public enum EnumOffersAttributesConstants {

    ADDITIONAL_DETAILS(1),
    VOUCHERS_DETAILS(2);

    private final int value;

    EnumOffersAttributesConstants(int value) {
        this.value = value;
    }

    public int toInteger() {
        return value;
    }
}
