package com.zalmefen.connect.models;

/**
 * The member's savings, level and badge.
 */
public class ModelPlayerResponce {

    private Data data;
    private String nameLevel;
    private int isEarnedLevel;
    private String imageUrlLevel;
    private String nameBadge;
    private int isEarnedBadge;
    private String imageUrlBadge;

    public Data getData() {
        return data;
    }

    public String getNameLevel() {
        return nameLevel;
    }

    public int getIsEarnedLevel() {
        return isEarnedLevel;
    }

    public String getImageUrlLevel() {
        return imageUrlLevel;
    }

    public String getNameBadge() {
        return nameBadge;
    }

    public int getIsEarnedBadge() {
        return isEarnedBadge;
    }

    public String getImageUrlBadge() {
        return imageUrlBadge;
    }

    public static class Data {

        private Integer savingsYearlyInt;

        public Integer getSavingsYearlyInt() {
            return savingsYearlyInt;
        }
    }
}
