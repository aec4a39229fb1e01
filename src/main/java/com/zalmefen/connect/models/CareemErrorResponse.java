package com.zalmefen.connect.models;

/**
 * Error body of the ride-hailing time request; the caller only logs it.
 */
public class CareemErrorResponse {

    private String code;
    private String message;

    @Override
    public String toString() {
        return "CareemErrorResponse{code=" + code + ", message=" + message + "}";
    }
}
