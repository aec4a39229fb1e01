/*
 * Nests the history three levels deep: data holds month groups, each with a month label, a count
 * and its redemptions, and each redemption names its merchant, outlet, category, logo URL and
 * savings.
 */
package com.zalmefen.connect.models;

import java.util.List;

/**
 * Reply of the redemption history call: redemptions grouped by month.
 */
public class RedemptionHistoryModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private List<MonthWiseRedemption> monthWiseRedemmptions;

        public List<MonthWiseRedemption> getMonthWiseRedemmptions() {
            return monthWiseRedemmptions;
        }
    }

    public static class MonthWiseRedemption {

        private String month;
        /**
         * Stored apart from the redemptions list, so it need not equal redemptions.size(); nothing
         * here keeps the two in step.
         */
        private int redemptionCount;
        private List<Redemption> redemptions;

        public String getMonth() {
            return month;
        }

        public int getRedemptionCount() {
            return redemptionCount;
        }

        public List<Redemption> getRedemptions() {
            return redemptions;
        }
    }

    public static class Redemption {

        private String merchant;
        private String outlet;
        private String category;
        private String logoUrl;
        /**
         * A double that reads 0.0 when unset, so a free redemption and a missing value look the
         * same.
         */
        private double savings;

        public String getMerchant() {
            return merchant;
        }

        public String getOutlet() {
            return outlet;
        }

        public String getCategory() {
            return category;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public double getSavings() {
            return savings;
        }
    }
}
