/*
 * Maps list items to row kinds and builds a holder for each kind. getViewType turns an item into
 * an integer view type, which is the ordinal of a ViewType constant. getViewHolder(ViewGroup, int)
 * turns that integer back into the constant, and the protected overload inflates the matching
 * layout and wraps it in a holder. Both directions go through the same enum, so the integer only
 * has meaning inside one run of the app.
 */
package com.ralmetor.dpxgclerk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmetor.base.adapter.BaseHolder;
import com.ralmetor.base.adapter.BaseListAdapter;
import com.ralmetor.base.model.User;
import com.ralmetor.base.model2.Article;
import com.ralmetor.dpxgclerk.R;
import com.ralmetor.dpxgclerk.adapter.holder.EmptyHolder;
import com.ralmetor.dpxgclerk.adapter.holder.FollowActivityViewHolder;
import com.ralmetor.dpxgclerk.adapter.holder.SelectViewHolder;
import com.ralmetor.dpxgclerk.adapter.holder.TagViewHolder;
import com.ralmetor.dpxgclerk.model.Model;

public class ListAdapter extends BaseListAdapter {

    @Override
    public int getViewType(Object model) {
        // InnerModel is tested first, so an item of that type reports the view type it carries
        // instead of reaching the class checks below.
        if (model instanceof InnerModel) {
            return ((InnerModel) model).viewType.ordinal();
        } else {
            // Articles always render as SELECT rows and users as USER rows, a Model picks its own
            // type, and anything else is UNKNOWN.
            if (model instanceof Article) {
                return ViewType.SELECT.ordinal();
            } else if (model instanceof User) {
                return ViewType.USER.ordinal();
            } else if (model instanceof Model) {
                return ((Model) model).viewType.ordinal();
            } else {
                return ViewType.UNKNOWN.ordinal();
            }
        }
    }

    @Override
    public BaseHolder getViewHolder(ViewGroup parent, int viewType) {
        // values()[viewType] inverts ordinal(), so viewType must be a value returned by
        // getViewType, or the array index throws.
        return getViewHolder(parent, ViewType.values()[viewType]);
    }

    protected BaseHolder getViewHolder(ViewGroup parent, ViewType viewType) {
        BaseHolder holder = null;
        View view;
        // LOADING and LOAD_END share EmptyHolder because their layouts show fixed content that
        // needs no binding.
        switch (viewType) {
            case LOADING:
                // Passing parent lets the layout's root params resolve against it, while false
                // leaves attaching the view to the caller.
                view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);
                holder = new EmptyHolder(view);
                break;
            case LOAD_END:
                view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_load_end, parent, false);
                holder = new EmptyHolder(view);
                break;
            case SELECT:
                view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_select, parent, false);
                holder = new SelectViewHolder(view);
                break;
            case LABEL:
                view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_tag, parent, false);
                holder = new TagViewHolder(view);
                break;
            case FOLLOW_ACTIVITY:
                view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_follow_activity, parent, false);
                holder = new FollowActivityViewHolder(view);
                break;
        }
        return holder;
    }

}
