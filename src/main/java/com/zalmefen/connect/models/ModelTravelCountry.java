/*
 * A country's name, short name and region as plain strings, kept without any validation or
 * normalisation.
 */
package com.zalmefen.connect.models;

public class ModelTravelCountry {

    private String name;
    private String shortname;
    private String region;

    public String getName() {
        return name;
    }

    public String getShortname() {
        return shortname;
    }

    public String getRegion() {
        return region;
    }
}
