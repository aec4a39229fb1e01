package com.zalmefen.connect.models;

/**
 * A name and value of a form posted over a URL connection.
 */
public class UrlConnectionFromField {

    private final String name;
    private final String value;

    public UrlConnectionFromField(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
