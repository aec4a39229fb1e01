/*
 * Plain member-status record; its fields are read only through getters and never assigned here.
 */
package com.zalmefen.connect.models;

/**
 * The member's status sent with a merchant.
 */
public class ModelCustomerItem {

    /**
     * Both share counts are ints that read 0 when unset, so an absent maximum reads as 0 rather
     * than as no limit.
     */
    private int total_shares;
    private int max_number_allowed_shares;
    private String member_type;
    /**
     * This count is kept as a String, so it must be parsed before any arithmetic. The flags that
     * follow are strings too and are tested by comparing text.
     */
    private String noboarding_redemptions_count;
    private String is_demographics_updated;
    private String verification_state;
    private String membership_expiration_date;
    private String using_trial;

    public int getTotal_shares() {
        return total_shares;
    }

    public int getMax_number_allowed_shares() {
        return max_number_allowed_shares;
    }

    public String getMember_type() {
        return member_type;
    }

    public String getNoboarding_redemptions_count() {
        return noboarding_redemptions_count;
    }

    public String getIs_demographics_updated() {
        return is_demographics_updated;
    }

    public String getVerification_state() {
        return verification_state;
    }

    public String getMembership_expiration_date() {
        return membership_expiration_date;
    }

    public String getUsing_trial() {
        return using_trial;
    }
}
