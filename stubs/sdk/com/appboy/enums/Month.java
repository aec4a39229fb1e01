/*
 * Stand-in for the Braze (Appboy) SDK's month enum (see com/appboy/Appboy.java).
 */
package com.appboy.enums;

public enum Month {
    JANUARY, FEBRUARY, MARCH, APRIL, MAY, JUNE, JULY, AUGUST, SEPTEMBER, OCTOBER, NOVEMBER, DECEMBER;

    /**
     * Zero-based, as Calendar.MONTH counts; null outside 0..11.
     */
    public static Month getMonth(int month) {
        return month >= 0 && month < 12 ? values()[month] : null;
    }
}
