package com.zalmefen.connect.models;

import java.io.Serializable;
import java.util.Map;

/**
 * A tab of the offers screen; its params go with the outlets request.
 */
public class ModelOffersTab implements Serializable {

    private String name;
    private int section_type;
    private Map<String, String> params;

    public String getName() {
        return name;
    }

    public int getSection_type() {
        return section_type;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
