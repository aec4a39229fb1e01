package com.zalmefen.connect.models;

/**
 * Reply of the login call; success is "true"/"1" or "false"/"0".
 */
public class ModelLoginResponse {

    private String success;
    private String message;
    private ModelLoginInfo data;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public ModelLoginInfo getData() {
        return data;
    }
}
