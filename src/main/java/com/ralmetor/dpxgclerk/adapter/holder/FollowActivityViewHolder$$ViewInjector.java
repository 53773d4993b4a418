/*
 * Binds FollowActivityViewHolder's view fields to the views found by id in its row, wires the
 * delete icon's click to the holder's delete method, and clears the fields again on reset.
 */
package com.ralmetor.dpxgclerk.adapter.holder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralmetor.dpxgclerk.R;

/**
 * T is FollowActivityViewHolder or a subclass, and the holder's fields must stay non-private so
 * this class in the same package can assign them.
 */
public class FollowActivityViewHolder$$ViewInjector<T extends FollowActivityViewHolder> implements ButterKnife.Injector<T> {
  /**
   * target is final because the anonymous click listener below captures it.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when source has no view with that id, and castView throws when the
    // view is not of the field's type; in either case the quoted string names the field in the
    // error message.
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.mall, "field 'mall'");
    target.mall = finder.castView(view, R.id.mall, "field 'mall'");
    view = finder.findRequiredView(source, R.id.fav_num, "field 'favNum'");
    target.favNum = finder.castView(view, R.id.fav_num, "field 'favNum'");
    view = finder.findRequiredView(source, R.id.summary, "field 'summary'");
    target.summary = finder.castView(view, R.id.summary, "field 'summary'");
    view = finder.findRequiredView(source, R.id.tag, "field 'tag'");
    target.tag = finder.castView(view, R.id.tag, "field 'tag'");
    view = finder.findRequiredView(source, R.id.meta_1, "field 'meta1'");
    target.meta1 = finder.castView(view, R.id.meta_1, "field 'meta1'");
    view = finder.findRequiredView(source, R.id.meta_2, "field 'meta2'");
    target.meta2 = finder.castView(view, R.id.meta_2, "field 'meta2'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.cover, "field 'cover'");
    target.cover = finder.castView(view, R.id.cover, "field 'cover'");
    // The delete icon is looked up only for its listener and kept in no field.
    // DebouncingOnClickListener ignores clicks that arrive before its posted re-enable runs, so a
    // quick double tap calls delete once.
    view = finder.findRequiredView(source, R.id.iv_delete, "method 'delete'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.delete();
        }
      });
  }

  /**
   * Clears the ten view fields but leaves the click listener on the delete icon in place.
   */
  @Override public void reset(T target) {
    target.title = null;
    target.mall = null;
    target.favNum = null;
    target.summary = null;
    target.tag = null;
    target.meta1 = null;
    target.meta2 = null;
    target.userName = null;
    target.avatar = null;
    target.cover = null;
  }
}
