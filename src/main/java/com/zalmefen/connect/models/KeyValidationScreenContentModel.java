package com.zalmefen.connect.models;

/**
 * Reply of the key validation screen content call.
 */
public class KeyValidationScreenContentModel {
}
