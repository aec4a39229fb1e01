package com.zalmefen.connect.models;

import java.util.List;

/**
 * A dial code entry of the raw countries_codes list.
 */
public class CountryCodeItemModel {

    private String code;
    private String dial_code;

    public String getCode() {
        return code;
    }

    public String getDial_code() {
        return dial_code;
    }

    /**
     * Root of the raw countries_codes JSON.
     */
    public static class CountryCodesResponse {

        private List<CountryCodeItemModel> countriesCodeList;

        public List<CountryCodeItemModel> getCountriesCodeList() {
            return countriesCodeList;
        }
    }
}
