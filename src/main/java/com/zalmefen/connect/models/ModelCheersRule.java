/*
 * Carries one cheers rule's age limit and display texts, with static helpers that return the names
 * of its two lookup columns.
 */
package com.zalmefen.connect.models;

/**
 * Rule of the "cheers" (alcohol) offers of a location and category; cached in the database
 * (one column per field) and read back by location and category.
 */
public class ModelCheersRule {

    /**
     * location_id and category_api_name have no getters; they are reached only as columns, through
     * the static name helpers below.
     */
    private long location_id;
    private String category_api_name;
    private String date_today;
    /**
     * This is an int, so an unset limit reads 0.
     */
    private int age_limit;
    private String message_for_legal_terms;
    private String redemption_confirm_message;
    private String consent_confirmation_message;
    private String age_restriction_message;
    private String product_information;
    private String cheers_logo_url;
    /**
     * Field names mix underscores and camelCase. Since columns follow field names, renaming any
     * field also changes its column.
     */
    private String drinkingAgeConfirmationMessage;
    private String notInterestedInCheersOffersMessage;
    private String errorMessageToSelectAnOption;

    public String getDate_today() {
        return date_today;
    }

    public int getAge_limit() {
        return age_limit;
    }

    public String getMessage_for_legal_terms() {
        return message_for_legal_terms;
    }

    public String getRedemption_confirm_message() {
        return redemption_confirm_message;
    }

    public String getConsent_confirmation_message() {
        return consent_confirmation_message;
    }

    public String getAge_restriction_message() {
        return age_restriction_message;
    }

    public String getProduct_information() {
        return product_information;
    }

    public String getCheers_logo_url() {
        return cheers_logo_url;
    }

    public String getDrinkingAgeConfirmationMessage() {
        return drinkingAgeConfirmationMessage;
    }

    public String getNotInterestedInCheersOffersMessage() {
        return notInterestedInCheersOffersMessage;
    }

    public String getErrorMessageToSelectAnOption() {
        return errorMessageToSelectAnOption;
    }

    /**
     * The returned text must equal the field name location_id, or lookups by this column miss the
     * stored value.
     */
    public static String getLocationColumnName() {
        return "location_id";
    }

    /**
     * Despite its name, this method returns the column name "category_api_name", not a category's
     * API name.
     */
    public static String getCategoryAPIName() {
        return "category_api_name";
    }
}
