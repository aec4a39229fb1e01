/*
 * Holds a merchant's delivery menu as sections of Menu items, plus tutorial entries. Every field
 * is read-only except a Menu's is_selected, which setIs_selected changes after loading.
 */
package com.zalmefen.connect.models;

import java.util.List;

/**
 * Delivery part of a merchant: menu sections with their menus and the tutorial pages.
 * An empty instance is also the delivery header row of the merchant list.
 */
public class DeliverySectionModel {

    private List<MenuSection> menu_section;
    /**
     * Typed as Object, so each tutorial entry keeps whatever shape it was parsed into.
     */
    private List<Object> delivery_tutorials_info;

    public List<MenuSection> getMenu_section() {
        return menu_section;
    }

    public List<Object> getDelivery_tutorials_info() {
        return delivery_tutorials_info;
    }

    public static class MenuSection {

        private String title;
        private List<Menu> menus;

        public String getTitle() {
            return title;
        }

        public List<Menu> getMenus() {
            return menus;
        }
    }

    public static class Menu {

        private String title;
        private String price;
        private String description;
        private String img;
        private boolean is_deliverable;
        /**
         * The only field with a setter, so a menu item's selection can change after loading while
         * its title, price and other fields stay as received.
         */
        private boolean is_selected;

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getDescription() {
            return description;
        }

        public String getImg() {
            return img;
        }

        public boolean is_deliverable() {
            return is_deliverable;
        }

        public boolean is_selected() {
            return is_selected;
        }

        /**
         * Replaces the flag outright; selecting one menu does not clear the others.
         */
        public void setIs_selected(boolean is_selected) {
            this.is_selected = is_selected;
        }
    }
}
