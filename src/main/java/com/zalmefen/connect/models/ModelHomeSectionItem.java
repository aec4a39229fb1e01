/*
 * A home section: two identifier strings, a title with its colours, and its tiles. The class never
 * sets or checks any of them.
 */
package com.zalmefen.connect.models;

import java.util.List;

/**
 * A section of the home screen.
 */
public class ModelHomeSectionItem {

    private String identifier;
    /**
     * identifier and section_identifier are separate fields, and neither is derived from the other
     * here.
     */
    private String section_identifier;
    private String title;
    private String section_title_color;
    private String section_bg_color;
    private List<ModelHomeSectionTileItem> tiles;

    public String getIdentifier() {
        return identifier;
    }

    public String getSection_identifier() {
        return section_identifier;
    }

    public String getTitle() {
        return title;
    }

    public String getSection_title_color() {
        return section_title_color;
    }

    public String getSection_bg_color() {
        return section_bg_color;
    }

    public List<ModelHomeSectionTileItem> getTiles() {
        return tiles;
    }
}
