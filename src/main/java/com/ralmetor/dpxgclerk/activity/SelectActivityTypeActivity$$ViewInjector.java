/*
 * ButterKnife injector for SelectActivityTypeActivity: it finds three required views by id, stores
 * two of them in the target's fields, and attaches debouncing click listeners that call the
 * target's handler methods. reset clears the two stored fields. findRequiredView fails when an id
 * is absent, and the description string names the field and method in that error.
 */
package com.ralmetor.dpxgclerk.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralmetor.dpxgclerk.R;

public class SelectActivityTypeActivity$$ViewInjector<T extends SelectActivityTypeActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the method bound to this view, for the error raised
    // when the id is missing.
    view = finder.findRequiredView(source, R.id.add_single_item, "field 'addSingleItemView' and method 'addSingleItem'");
    target.addSingleItemView = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.addSingleItem();
        }
      });
    view = finder.findRequiredView(source, R.id.add_promotion, "field 'addPromotionView' and method 'addPromotion'");
    target.addPromotionView = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.addPromotion();
        }
      });
    // close only gets a listener; no field stores it, so reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.close, "method 'close'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.close();
        }
      });
  }

  @Override public void reset(T target) {
    target.addSingleItemView = null;
    target.addPromotionView = null;
  }
}
