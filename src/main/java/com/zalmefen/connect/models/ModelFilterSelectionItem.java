/*
 * Stores one choice as the option's uid and category_name plus three flags, with the same names
 * and types as in ModelFilterOptionsItem, so a saved choice can be matched back to its option by
 * uid and category.
 */
package com.zalmefen.connect.models;

/**
 * The member's choice on one filter option, stored in the database.
 */
public class ModelFilterSelectionItem {

    private String uid;
    private String category_name;
    private boolean isYesSelected;
    private boolean isNoSelected;
    /**
     * As in ModelFilterOptionsItem, the three flags are independent, and all of them may be true
     * or false at once.
     */
    private boolean isOptionSelected;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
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
     * Returns the same column text as ModelFilterOptionsItem.getCategoryColumName.
     */
    public static String getCategoryColumName() {
        return "category_name";
    }
}
