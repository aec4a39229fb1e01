/*
 * Keeps two sequence counters in static fields, so one value is shared by every caller in the
 * process. setScreen_sequence_number replaces the screen counter with whatever value it is given.
 */
package com.zalmefen.connect.models;

/**
 * Sequence numbers sent with every analytics event.
 */
public class EventSequanceInfoModel {

    private static long sequence_no;
    private static long screen_sequence_number;

    public static long getSequence_no() {
        return sequence_no;
    }

    public static long getScreen_sequence_number() {
        return screen_sequence_number;
    }

    public static void setScreen_sequence_number(long screen_sequence_number) {
        EventSequanceInfoModel.screen_sequence_number = screen_sequence_number;
    }
}
