package com.zalmefen.connect.models;

/**
 * Reply of the VIP key unlock; success is "true" or "false".
 */
public class ModelVipKeyApiResult {

    private String success;
    private String message;
    private ModelVipKeyInfo data;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public ModelVipKeyInfo getData() {
        return data;
    }

    /**
     * The login data of the member after the unlock, with what the key unlocked.
     */
    public static class ModelVipKeyInfo extends ModelLoginInfo {

        private int is_cheers;
        private int is_product_unlocked;
        private String location_id;

        public int getIs_cheers() {
            return is_cheers;
        }

        public int getIs_product_unlocked() {
            return is_product_unlocked;
        }

        public String getLocation_id() {
            return location_id;
        }
    }
}
