package com.zalmefen.connect.models;

/**
 * Home sections and header tiles: view type (toInteger) and identifier (toString).
 */
public enum EnumHomeScreenConstants {

    MESSAGING(1, "messaging"),
    SAVINGS(2, "savings"),
    FREEMIUM(3, "freemium"),
    COVER(4, "cover"),
    CATEGORIES(5, "categories"),
    FEATURED(6, "featured");

    private final int value;
    private final String key;

    EnumHomeScreenConstants(int value, String key) {
        this.value = value;
        this.key = key;
    }

    public int toInteger() {
        return value;
    }

    /** The identifier the backend uses for this section or tile. */
    @Override
    public String toString() {
        return key;
    }
}
