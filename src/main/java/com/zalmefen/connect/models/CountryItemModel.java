package com.zalmefen.connect.models;

/**
 * A country of the raw country list or the countries API.
 */
public class CountryItemModel {

    private int id;
    private String name;
    private String shortname;
    private int position;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortname() {
        return shortname;
    }

    public int getPosition() {
        return position;
    }
}
