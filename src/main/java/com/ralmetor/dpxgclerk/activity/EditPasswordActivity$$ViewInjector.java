/*
 * Binds the submit view of an EditPasswordActivity to its submit method through ButterKnife's
 * DebouncingOnClickListener, which ignores a click that follows another too closely.
 * findRequiredView fails if the layout lacks that view, and reset has nothing to clear because no
 * view fields are bound.
 */
package com.ralmetor.dpxgclerk.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralmetor.dpxgclerk.R;

public class EditPasswordActivity$$ViewInjector<T extends EditPasswordActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.submit, "method 'submit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.submit(
          );
        }
      });
  }

  @Override public void reset(T target) {
  }
}
