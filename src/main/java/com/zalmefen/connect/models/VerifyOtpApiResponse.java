/*
 * An outcome flag and message, with data holding otp_verified; outer success and otp_verified are
 * separate fields, and data is null when unset.
 */
package com.zalmefen.connect.models;

public class VerifyOtpApiResponse {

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

        private boolean otp_verified;

        public boolean getOtp_verified() {
            return otp_verified;
        }
    }
}
