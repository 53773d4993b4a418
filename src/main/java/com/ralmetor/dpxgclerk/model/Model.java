package com.ralmetor.dpxgclerk.model;

import android.util.SparseArray;

import com.ralmetor.dpxgclerk.adapter.ViewType;

/**
 * A list row: the view type that picks its holder, the object it shows, and per-row state (such
 * as a tag's selection) kept under resource ids in extras.
 */
public class Model {
    public ViewType viewType;
    public Object data;
    public SparseArray<Object> extras = new SparseArray<>();

    public Model(ViewType viewType, Object data) {
        this.viewType = viewType;
        this.data = data;
    }
}
