package com.zalmefen.connect.models;

/**
 * Reply of the friends ranking call.
 */
public class FriendListModel {

    public static class UserFriendsRanking {

        private long userId;
        private String name;
        private String profileImage;
        private String currency;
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
