/*
 * Stand-in for the Braze (Appboy) SDK's subscription states (see com/appboy/Appboy.java).
 */
package com.appboy.enums;

public enum NotificationSubscriptionType {
    OPTED_IN, SUBSCRIBED, UNSUBSCRIBED
}
