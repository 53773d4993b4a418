/*
 * Holder for rows whose inflated layout is shown as is: binding an InnerModel changes nothing in
 * the view.
 */
package com.ralmetor.dpxgclerk.adapter.holder;

import android.view.View;

import com.ralmetor.base.adapter.BaseHolder;
import com.ralmetor.dpxgclerk.adapter.InnerModel;

public class EmptyHolder extends BaseHolder<InnerModel> {

    public EmptyHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onBind(InnerModel model) {

    }
}
