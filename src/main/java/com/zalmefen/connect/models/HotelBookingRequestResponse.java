/*
 * Holds the hotel enquiry reply: an outer success flag and message, plus a Data part with its own
 * message and its own saved flag.
 */
package com.zalmefen.connect.models;

/**
 * Reply of the hotel booking enquiry.
 */
public class HotelBookingRequestResponse {

    private boolean success;
    private String message;
    private Data data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        private boolean isEnquirySaved;
        private String message;

        /**
         * The getter name is the is prefix followed by the field name isEnquirySaved.
         */
        public boolean isIsEnquirySaved() {
            return isEnquirySaved;
        }

        public String getMessage() {
            return message;
        }
    }
}
