/*
 * Binds SelectViewHolder's five view fields to the row's views by id and clears them on reset.
 */
package com.ralmetor.dpxgclerk.adapter.holder;

import android.view.View;

import butterknife.ButterKnife;

import com.ralmetor.dpxgclerk.R;

public class SelectViewHolder$$ViewInjector<T extends SelectViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Each lookup throws if source lacks the id or the view has the wrong type, and the message
   * names the field. No click is wired here because the holder sets its own row listener on each
   * bind.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.summary, "field 'summaryText'");
    target.summaryText = finder.castView(view, R.id.summary, "field 'summaryText'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.date, "field 'dateText'");
    target.dateText = finder.castView(view, R.id.date, "field 'dateText'");
    view = finder.findRequiredView(source, R.id.follow_num, "field 'followNumText'");
    target.followNumText = finder.castView(view, R.id.follow_num, "field 'followNumText'");
  }

  @Override public void reset(T target) {
    target.titleText = null;
    target.summaryText = null;
    target.image = null;
    target.dateText = null;
    target.followNumText = null;
  }
}
