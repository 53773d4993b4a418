/*
 * Binds PreviewActivity's eight text views and two image views from their ids into the activity's
 * fields through ButterKnife's Finder, and clears them again on reset.
 */
package com.ralmetor.dpxgclerk.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralmetor.dpxgclerk.R;

public class PreviewActivity$$ViewInjector<T extends com.ralmetor.dpxgclerk.activity.PreviewActivity> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView throws if an id is missing, so activity_preview must contain all ten ids. The
   * quoted names only label ButterKnife's error messages. castView converts each found view to the
   * type of its field.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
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
  }

  /**
   * Nulls all ten bound fields, so the target stops holding references to the views once reset.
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
