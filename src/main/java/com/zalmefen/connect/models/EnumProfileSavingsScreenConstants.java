package com.zalmefen.connect.models;

/**
 * Rows of the profile savings list; the value is the row position.
 */
public enum EnumProfileSavingsScreenConstants {

    SAVINGS(0),
    LEVELS_BADGES(1);

    private final int value;

    EnumProfileSavingsScreenConstants(int value) {
        this.value = value;
    }

    public int toInteger() {
        return value;
    }
}
