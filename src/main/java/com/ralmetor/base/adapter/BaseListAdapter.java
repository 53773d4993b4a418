package com.ralmetor.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of models: getViewType picks each row's type, getViewHolder
 * makes the holder for a type, and a bound holder gets its model through onBind.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<BaseHolder> {
    protected List<Object> data = new ArrayList<>();

    public abstract int getViewType(Object model);

    public abstract BaseHolder getViewHolder(ViewGroup parent, int viewType);

    @Override
    public int getItemViewType(int position) {
        return getViewType(data.get(position));
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseHolder holder, int position) {
        holder.model = data.get(position);
        holder.onBind(holder.model);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
