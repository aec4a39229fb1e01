package com.zalmefen.connect.models;

/**
 * Reply of the validation call.
 */
public class ValidationModel {
}
