package com.ralmetor.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row holder: context is the item view's, model the row's current model.
 */
public abstract class BaseHolder<T> extends RecyclerView.ViewHolder {
    protected Context context;
    protected T model;

    public BaseHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
    }

    protected abstract void onBind(T model);
}
