/*
 * Binds the views of the promotion-info fragment's layout to that fragment's fields and later
 * clears them. inject looks up each required view by resource ID inside the given source, casts it
 * to the field's declared type and stores it on the target. reset nulls the same fields again. The
 * quoted field name in each call is the text ButterKnife puts in its error when a required view is
 * missing from the layout.
 */
package com.ralmetor.dpxgclerk.fragment;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import com.ralmetor.dpxgclerk.R;

public class AddPromotionInfoFragment$$ViewInjector<T extends com.ralmetor.dpxgclerk.fragment.AddPromotionInfoFragment> implements ButterKnife.Injector<T> {
  /**
   * Runs a find-then-cast pair per field, with the cast type inferred from the target field. The
   * *_container IDs fill the TextInputLayout wrappers that display validation errors, and the
   * plain IDs fill the EditText inputs inside them. All eleven must exist in source, or the finder
   * throws before the fragment can use any of them.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scroll_view, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.area_container, "field 'areaView'");
    target.areaView = finder.castView(view, R.id.area_container, "field 'areaView'");
    view = finder.findRequiredView(source, R.id.info_container, "field 'infoView'");
    target.infoView = finder.castView(view, R.id.info_container, "field 'infoView'");
    view = finder.findRequiredView(source, R.id.start_date_container, "field 'startDateView'");
    target.startDateView = finder.castView(view, R.id.start_date_container, "field 'startDateView'");
    view = finder.findRequiredView(source, R.id.end_date_container, "field 'endDateView'");
    target.endDateView = finder.castView(view, R.id.end_date_container, "field 'endDateView'");
    view = finder.findRequiredView(source, R.id.comment_container, "field 'commentView'");
    target.commentView = finder.castView(view, R.id.comment_container, "field 'commentView'");
    view = finder.findRequiredView(source, R.id.area, "field 'areaEditText'");
    target.areaEditText = finder.castView(view, R.id.area, "field 'areaEditText'");
    view = finder.findRequiredView(source, R.id.info, "field 'infoEditText'");
    target.infoEditText = finder.castView(view, R.id.info, "field 'infoEditText'");
    view = finder.findRequiredView(source, R.id.start_date, "field 'startDateEditText'");
    target.startDateEditText = finder.castView(view, R.id.start_date, "field 'startDateEditText'");
    view = finder.findRequiredView(source, R.id.end_date, "field 'endDateEditText'");
    target.endDateEditText = finder.castView(view, R.id.end_date, "field 'endDateEditText'");
    view = finder.findRequiredView(source, R.id.comment, "field 'commentEditText'");
    target.commentEditText = finder.castView(view, R.id.comment, "field 'commentEditText'");
  }

  /**
   * Nulls exactly the eleven fields that inject fills. After this runs, the fragment's listeners
   * and check methods would dereference null until inject is run again on a new view.
   */
  @Override public void reset(T target) {
    target.scrollView = null;
    target.areaView = null;
    target.infoView = null;
    target.startDateView = null;
    target.endDateView = null;
    target.commentView = null;
    target.areaEditText = null;
    target.infoEditText = null;
    target.startDateEditText = null;
    target.endDateEditText = null;
    target.commentEditText = null;
  }
}
