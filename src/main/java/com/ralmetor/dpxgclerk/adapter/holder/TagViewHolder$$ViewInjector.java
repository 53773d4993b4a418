/*
 * Binds TagViewHolder's tag text field, makes taps on that same view call toggle, and clears only
 * the field on reset.
 */
package com.ralmetor.dpxgclerk.adapter.holder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralmetor.dpxgclerk.R;

public class TagViewHolder$$ViewInjector<T extends TagViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One view serves as both the field and the click target, so the lookup error message names
    // both.
    view = finder.findRequiredView(source, R.id.tag, "field 'tagText' and method 'toggle'");
    target.tagText = finder.castView(view, R.id.tag, "field 'tagText'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.toggle();
        }
      });
  }

  @Override public void reset(T target) {
    target.tagText = null;
  }
}
