/*
 * Plain advert record read through getters; the class never sets its fields.
 */
package com.zalmefen.connect.models;

/**
 * A travel advert of the travel countries list.
 */
public class ModelGlobalTravelAds {

    private String id;
    private String isKaligo;
    /**
     * This is an int, not a boolean, so callers compare it to a number; unset, it reads 0.
     */
    private int is_deeplink;
    private String web_url;
    /**
     * There is one banner URL per platform and screen density, and the class does not choose among
     * them.
     */
    private String banner_url_android;
    private String banner_url_ios_non_retina;
    private String banner_url_ios_retina;

    public String getId() {
        return id;
    }

    public String getIsKaligo() {
        return isKaligo;
    }

    public int getIs_deeplink() {
        return is_deeplink;
    }

    public String getWeb_url() {
        return web_url;
    }

    public String getBanner_url_android() {
        return banner_url_android;
    }

    public String getBanner_url_ios_non_retina() {
        return banner_url_ios_non_retina;
    }

    public String getBanner_url_ios_retina() {
        return banner_url_ios_retina;
    }
}
