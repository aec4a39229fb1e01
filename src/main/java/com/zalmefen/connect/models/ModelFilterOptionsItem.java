/*
 * Joins an option's own data (uid, name, key, image) with its parent section's data and the
 * member's choice, so one list of items carries options together with where they belong.
 */
package com.zalmefen.connect.models;

/**
 * One option of the offer filters, parsed from the filters API and cached in the database
 * (one column per field); rowType 0 is a section header, 1 a "more" row, 2 an option.
 */
public class ModelFilterOptionsItem {

    /**
     * uid, key and image_url have no setters; only the name, the section fields and the choice
     * fields can be changed after filling.
     */
    private String uid;
    private String name;
    private String key;
    private String image_url;
    /**
     * These four fields mirror ModelFilterCategoryItem and its ModelFilterSectionItem, and their
     * setters let the parent values be copied onto each option.
     */
    private String category_name;
    private String section_name;
    private int selection_type;
    /**
     * This is text here but an int in ModelFilterSectionItem, so it needs a conversion when
     * copied.
     */
    private String section_order_id;
    /**
     * The field starts at 0 when never set, so an item built without setRowType counts as a header
     * row.
     */
    private int rowType;
    private String selectedValuesString;
    /**
     * The three choice flags are independent booleans; nothing here keeps them exclusive, so
     * setting one does not clear the others.
     */
    private boolean isYesSelected;
    private boolean isNoSelected;
    private boolean isOptionSelected;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getSection_name() {
        return section_name;
    }

    public void setSection_name(String section_name) {
        this.section_name = section_name;
    }

    public int getSelection_type() {
        return selection_type;
    }

    public void setSelection_type(int selection_type) {
        this.selection_type = selection_type;
    }

    public String getSection_order_id() {
        return section_order_id;
    }

    public void setSection_order_id(String section_order_id) {
        this.section_order_id = section_order_id;
    }

    public int getRowType() {
        return rowType;
    }

    public void setRowType(int rowType) {
        this.rowType = rowType;
    }

    public String getSelectedValuesString() {
        return selectedValuesString;
    }

    public void setSelectedValuesString(String selectedValuesString) {
        this.selectedValuesString = selectedValuesString;
    }

    public boolean isYesSelected() {
        return isYesSelected;
    }

    public void setIsYesSelected(boolean isYesSelected) {
        this.isYesSelected = isYesSelected;
    }

    public boolean isNoSelected() {
        return isNoSelected;
    }

    public void setIsNoSelected(boolean isNoSelected) {
        this.isNoSelected = isNoSelected;
    }

    public boolean isOptionSelected() {
        return isOptionSelected;
    }

    public void setIsOptionSelected(boolean isOptionSelected) {
        this.isOptionSelected = isOptionSelected;
    }

    /**
     * The returned text must stay equal to the field name category_name, since columns follow
     * field names.
     */
    public static String getCategoryColumName() {
        return "category_name";
    }
}
