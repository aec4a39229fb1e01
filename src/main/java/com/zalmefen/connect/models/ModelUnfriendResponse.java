package com.zalmefen.connect.models;

/**
 * Reply of the unfriend call.
 */
public class ModelUnfriendResponse {
}
