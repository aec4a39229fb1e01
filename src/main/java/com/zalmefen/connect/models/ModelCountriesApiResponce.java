/*
 * Wraps the countries reply: Data holds the CountryItemModel list, which stays null until filled.
 */
package com.zalmefen.connect.models;

import java.util.ArrayList;

public class ModelCountriesApiResponce {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * The list is declared as the concrete ArrayList rather than List.
         */
        private ArrayList<CountryItemModel> countries;

        public ArrayList<CountryItemModel> getCountries() {
            return countries;
        }
    }
}
