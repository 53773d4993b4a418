/*
 * Binds UserViewHolder's avatar and title views by id and clears both on reset; a missing id or a
 * wrong view type throws during lookup.
 */
package com.ralmetor.dpxgclerk.adapter.holder;

import android.view.View;

import butterknife.ButterKnife;

import com.ralmetor.dpxgclerk.R;

public class UserViewHolder$$ViewInjector<T extends UserViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.title, "field 'titleText'");
  }

  @Override public void reset(T target) {
    target.avatar = null;
    target.titleText = null;
  }
}
