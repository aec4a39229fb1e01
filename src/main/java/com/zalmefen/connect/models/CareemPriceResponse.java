/*
 * Holds the estimate string of a ride price reply, returned unchanged by getEstimate and included
 * in toString.
 */
package com.zalmefen.connect.models;

/**
 * Price estimate of the ride-hailing API.
 */
public class CareemPriceResponse {

    private String estimate;

    public String getEstimate() {
        return estimate;
    }

    @Override
    public String toString() {
        return "CareemPriceResponse{estimate=" + estimate + "}";
    }
}
