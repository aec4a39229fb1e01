/*
 * An outcome flag and message, with data carrying number_updated; the outer and inner flags are
 * separate fields and are checked separately.
 */
package com.zalmefen.connect.models;

public class UpdatePhoneApiResponse {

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

        private boolean number_updated;

        public boolean getNumber_updated() {
            return number_updated;
        }
    }
}
