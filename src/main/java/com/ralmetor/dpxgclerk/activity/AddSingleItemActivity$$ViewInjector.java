/*
 * Binds an AddSingleItemActivity's views and clicks. inject looks up each required view by id in
 * source, casts the typed ones and assigns them to the target's fields. It then wires the next,
 * submit, preview and back views to the matching activity methods, and reset sets the five view
 * fields back to null.
 */
package com.ralmetor.dpxgclerk.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralmetor.dpxgclerk.R;

public class AddSingleItemActivity$$ViewInjector<T extends AddSingleItemActivity> implements ButterKnife.Injector<T> {
  /**
   * Each lookup carries a text naming the field or method that needs the view, which is used to
   * report an id missing from the layout.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.root, "field 'root'");
    target.root = view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.next, "field 'next' and method 'next'");
    target.next = finder.castView(view, R.id.next, "field 'next'");
    // The debouncing listener ignores a click that comes while the previous one is still being
    // handled, which keeps a fast double tap from running a handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.next();
      }
    });
    view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'submit'");
    target.submit = finder.castView(view, R.id.submit, "field 'submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submit();
      }
    });
    view = finder.findRequiredView(source, R.id.preview, "field 'preview' and method 'preview'");
    target.preview = finder.castView(view, R.id.preview, "field 'preview'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.preview();
      }
    });
    // No field is kept for the back view; it is found only to attach the onBackPressed listener.
    view = finder.findRequiredView(source, R.id.back, "method 'onBackPressed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackPressed();
      }
    });
  }

  /**
   * Clears just the view fields; the click listeners attached in inject are not removed.
   */
  @Override public void reset(T target) {
    target.root = null;
    target.viewPager = null;
    target.next = null;
    target.submit = null;
    target.preview = null;
  }
}
