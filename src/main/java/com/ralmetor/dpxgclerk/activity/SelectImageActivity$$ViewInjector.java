/*
 * Binds the image area and submit button from SelectImageActivity's layout to its fields and makes
 * a submit tap call saveUploadCroppedImage. inject needs the layout already set, since it fails on
 * a missing required view. reset nulls both fields so the activity stops holding the views.
 */
package com.ralmetor.dpxgclerk.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralmetor.dpxgclerk.R;

public class SelectImageActivity$$ViewInjector<T extends com.ralmetor.dpxgclerk.activity.SelectImageActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_image_area, "field 'editImageArea'");
    target.editImageArea = finder.castView(view, R.id.edit_image_area, "field 'editImageArea'");
    view = finder.findRequiredView(source, R.id.submit, "field 'submitView' and method 'saveUploadCroppedImage'");
    target.submitView = finder.castView(view, R.id.submit, "field 'submitView'");
    // ButterKnife's debouncing listener drops a tap that arrives straight after another, on top of
    // the button being disabled during upload.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.saveUploadCroppedImage();
        }
      });
  }

  @Override public void reset(T target) {
    target.editImageArea = null;
    target.submitView = null;
  }
}
