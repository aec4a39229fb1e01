package com.zalmefen.connect.models;

/**
 * Error body of any backend call (parsed by ApiClient from a failed response).
 */
public class ModelErrorResponce {

    private boolean success;
    private String message;
    private int http_response;
    private int status_code;
    private int code;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getHttp_response() {
        return http_response;
    }

    public int getStatus_code() {
        return status_code;
    }

    public int getCode() {
        return code;
    }
}
