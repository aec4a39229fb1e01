/*
 * Stand-in for the Braze (Appboy) SDK's user (see Appboy.java): it keeps the attributes it is
 * given in memory.
 */
package com.appboy;

import com.appboy.enums.Month;
import com.appboy.enums.NotificationSubscriptionType;

import java.util.HashMap;
import java.util.Map;

public class AppboyUser {

    private final Map<String, Object> attributes = new HashMap<>();

    void setUserId(String userId) {
        attributes.put("user_id", userId);
    }

    public boolean setFirstName(String firstName) {
        attributes.put("first_name", firstName);
        return true;
    }

    public boolean setLastName(String lastName) {
        attributes.put("last_name", lastName);
        return true;
    }

    public boolean setEmail(String email) {
        attributes.put("email", email);
        return true;
    }

    public boolean setCountry(String country) {
        attributes.put("country", country);
        return true;
    }

    public boolean setAvatarImageUrl(String avatarImageUrl) {
        attributes.put("avatar_image_url", avatarImageUrl);
        return true;
    }

    public boolean setPhoneNumber(String phoneNumber) {
        attributes.put("phone", phoneNumber);
        return true;
    }

    /**
     * Any key is kept and true is returned here, while Braze's SDK checks the key and can answer
     * false for one it refuses.
     */
    public boolean setCustomUserAttribute(String key, String value) {
        attributes.put(key, value);
        return true;
    }

    public boolean setPushNotificationSubscriptionType(NotificationSubscriptionType type) {
        attributes.put("push_subscribe", type);
        return true;
    }

    public boolean setEmailNotificationSubscriptionType(NotificationSubscriptionType type) {
        attributes.put("email_subscribe", type);
        return true;
    }

    public boolean setDateOfBirth(int year, Month month, int day) {
        attributes.put("dob", year + "-" + month + "-" + day);
        return true;
    }

    public boolean setLocationCustomAttribute(String key, double latitude, double longitude) {
        attributes.put(key, latitude + "," + longitude);
        return true;
    }
}
