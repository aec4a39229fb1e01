/*
 * Holds the friends ranking reply as plain data. The outer object wraps one Data, which carries a
 * title and the list of UserFriendsRanking entries. Nothing here sorts or computes anything, so
 * the list is read in the order it was filled.
 */
package com.zalmefen.connect.models;

import java.util.List;

/**
 * Reply of the friends ranking call.
 */
public class FriendListModel {

    /**
     * The class never assigns this field, so a reply without this part makes getData return null.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * The ranking's title and the member's friends (the member among them), best savings first.
     */
    public static class Data {

        private String title;
        private List<UserFriendsRanking> userFriendsRanking;

        public String getTitle() {
            return title;
        }

        public List<UserFriendsRanking> getUserFriendsRanking() {
            return userFriendsRanking;
        }
    }

    public static class UserFriendsRanking {

        private long userId;
        private String name;
        private String profileImage;
        private String currency;
        /**
         * Savings are a whole-number long, and the currency sits in its own field, so any display
         * must join the two itself.
         */
        private long savings;

        public long getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public String getProfileImage() {
            return profileImage;
        }

        public String getCurrency() {
            return currency;
        }

        public long getSavings() {
            return savings;
        }
    }
}
