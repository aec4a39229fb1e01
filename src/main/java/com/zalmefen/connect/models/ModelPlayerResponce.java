/*
 * Carries the member's standing. The top level holds the current level and badge, each by name,
 * image and earned marker. Data holds the yearly savings with the full level and badge lists.
 */
package com.zalmefen.connect.models;

import java.util.List;

import app.levels.LevelInfo;

/**
 * The member's savings, level and badge.
 */
public class ModelPlayerResponce {

    private Data data;
    private String nameLevel;
    /**
     * Held as an int, not a boolean, like isEarnedBadge and Badge.isEarned.
     */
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

        /**
         * An Integer rather than an int, so it is null when no value was set; unboxing it straight
         * into an int then throws NullPointerException.
         */
        private Integer savingsYearlyInt;
        private List<LevelInfo> levels;
        private List<Badge> badges;

        public Integer getSavingsYearlyInt() {
            return savingsYearlyInt;
        }

        public List<LevelInfo> getLevels() {
            return levels;
        }

        public List<Badge> getBadges() {
            return badges;
        }
    }

    /**
     * A badge of the badges screen.
     */
    public static class Badge {

        /**
         * Each badge has the same name, image and earned-marker shape as the top-level badge
         * fields, plus a description.
         */
        private String name;
        private String description;
        private String imageUrl;
        private int isEarned;

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public int getIsEarned() {
            return isEarned;
        }
    }
}
