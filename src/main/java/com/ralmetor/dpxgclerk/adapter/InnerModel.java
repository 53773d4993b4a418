package com.ralmetor.dpxgclerk.adapter;

/**
 * A row without data, such as the loading footer or the end-of-list row.
 */
public class InnerModel {
    public ViewType viewType;

    public InnerModel(ViewType viewType) {
        this.viewType = viewType;
    }
}
