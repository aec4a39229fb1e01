package com.zalmefen.connect.models;

/**
 * Header row marker of the friends and smiles lists.
 */
public class ModelHeader {
}
