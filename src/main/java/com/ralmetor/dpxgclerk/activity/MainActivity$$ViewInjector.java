/*
 * Binds MainActivity's eight bottom-bar views, four icons and four labels, from their ids into the
 * activity's fields through ButterKnife's Finder, and clears them again on reset.
 */
package com.ralmetor.dpxgclerk.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralmetor.dpxgclerk.R;

public class MainActivity$$ViewInjector<T extends com.ralmetor.dpxgclerk.activity.MainActivity> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView throws if an id is missing from the source, so the layout must contain all
   * eight ids. The quoted field names only serve as descriptions in ButterKnife's error messages.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ic_follow, "field 'followIcon'");
    target.followIcon = finder.castView(view, R.id.ic_follow, "field 'followIcon'");
    view = finder.findRequiredView(source, R.id.ic_message, "field 'messageIcon'");
    target.messageIcon = finder.castView(view, R.id.ic_message, "field 'messageIcon'");
    view = finder.findRequiredView(source, R.id.ic_me, "field 'meIcon'");
    target.meIcon = finder.castView(view, R.id.ic_me, "field 'meIcon'");
    view = finder.findRequiredView(source, R.id.ic_announce, "field 'announceIcon'");
    target.announceIcon = finder.castView(view, R.id.ic_announce, "field 'announceIcon'");
    view = finder.findRequiredView(source, R.id.tv_follow, "field 'followText'");
    target.followText = finder.castView(view, R.id.tv_follow, "field 'followText'");
    view = finder.findRequiredView(source, R.id.tv_message, "field 'messageText'");
    target.messageText = finder.castView(view, R.id.tv_message, "field 'messageText'");
    view = finder.findRequiredView(source, R.id.tv_me, "field 'meText'");
    target.meText = finder.castView(view, R.id.tv_me, "field 'meText'");
    view = finder.findRequiredView(source, R.id.tv_announce, "field 'announceText'");
    target.announceText = finder.castView(view, R.id.tv_announce, "field 'announceText'");
  }

  /**
   * Nulls every bound field so the target stops holding views after being reset.
   */
  @Override public void reset(T target) {
    target.followIcon = null;
    target.messageIcon = null;
    target.meIcon = null;
    target.announceIcon = null;
    target.followText = null;
    target.messageText = null;
    target.meText = null;
    target.announceText = null;
  }
}
