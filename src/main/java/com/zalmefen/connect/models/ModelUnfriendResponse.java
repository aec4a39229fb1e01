/*
 * A success flag, false by default, plus a message string; nothing else comes back.
 */
package com.zalmefen.connect.models;

/**
 * Reply of the unfriend call.
 */
public class ModelUnfriendResponse {

    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
