/*
 * Holds one category of the filters reply: a category name and its sections. Each section carries
 * its own name, selection type, order id and ModelFilterOptionsItem options.
 */
package com.zalmefen.connect.models;

import java.util.ArrayList;

public class ModelFilterCategoryItem {

    private String category_name;
    private ArrayList<ModelFilterSectionItem> filter_sections;

    public String getCategory_name() {
        return category_name;
    }

    public ArrayList<ModelFilterSectionItem> getFilter_sections() {
        return filter_sections;
    }

    public static class ModelFilterSectionItem {

        private String section_name;
        private int selection_type;
        /**
         * This is an int here, while ModelFilterOptionsItem keeps section_order_id as a String, so
         * copying it across needs a conversion; for example, 3 becomes "3".
         */
        private int section_order_id;
        private ArrayList<ModelFilterOptionsItem> options;

        public String getSection_name() {
            return section_name;
        }

        public int getSelection_type() {
            return selection_type;
        }

        public int getSection_order_id() {
            return section_order_id;
        }

        public ArrayList<ModelFilterOptionsItem> getOptions() {
            return options;
        }
    }
}
