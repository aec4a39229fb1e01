package com.zalmefen.connect.models;

import java.util.List;

/**
 * A titled grid of smiles in the smiles list. T is the smile item (app.smiles.Smile); the
 * type is a parameter so that this package builds without the smiles package.
 */
public class ModelSmilesItemGridRV<T> {

    private String title;
    private List<T> smilesList;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<T> getSmilesList() {
        return smilesList;
    }

    public void setSmilesList(List<T> smilesList) {
        this.smilesList = smilesList;
    }
}
