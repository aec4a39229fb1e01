/*
 * Plain holder of a name, a key and an image URL; they are read only through getters and never
 * assigned by the class itself.
 */
package com.zalmefen.connect.models;

public class ModelAttributeItem {

    private String name;
    private String key;
    private String image_url;

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getImage_url() {
        return image_url;
    }
}
