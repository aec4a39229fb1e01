/*
 * Carries a redemption reply: a success text and a message at the top, and the reference codes
 * nested as Data, then ReferenceNo.
 */
package com.zalmefen.connect.models;

/**
 * Reply of a redemption; success is "true" or "false".
 */
public class ModelRedeemptionResponce {

    private String success;
    private String message;
    private Data data;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * Reaching the code takes getData().getReferenceNo().getRedemption_code(), and any step
         * can be null when that part was not set.
         */
        private ReferenceNo referenceNo;

        public ReferenceNo getReferenceNo() {
            return referenceNo;
        }
    }

    public static class ReferenceNo {

        private String redemption_code;
        private String redemption_id;

        public String getRedemption_code() {
            return redemption_code;
        }

        public String getRedemption_id() {
            return redemption_id;
        }
    }
}
