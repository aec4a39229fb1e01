/*
 * Plain location record read through getters; the class never assigns its fields.
 */
package com.zalmefen.connect.models;

/**
 * A location (city or country) of the app; also cached in the database (one column per field).
 */
public class ModelLocationItem {

    /**
     * id is a String here, while ModelCheersRule keeps location_id as a long, so matching them
     * needs a conversion.
     */
    private String id;
    private String name;
    private String language;
    private String flag;
    private boolean active;
    private boolean is_show_category;
    /**
     * Unset coordinates read 0.0, which cannot be told apart from a real latitude or longitude of
     * zero.
     */
    private double lat;
    private double lng;
    private String background;
    private boolean reload_background;
    /**
     * An int flag rather than a boolean; it reads 0 when unset.
     */
    private int is_careem_enabled;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public String getFlag() {
        return flag;
    }

    public boolean isActive() {
        return active;
    }

    public boolean is_show_category() {
        return is_show_category;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getBackground() {
        return background;
    }

    public boolean isReload_background() {
        return reload_background;
    }

    public int getIs_careem_enabled() {
        return is_careem_enabled;
    }
}
