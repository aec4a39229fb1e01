package com.zalmefen.connect.models;

/**
 * Reply of the tutorial call.
 */
public class TutorialApiResponse {
}
