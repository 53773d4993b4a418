/*
 * Binds six views from the inflated layout onto AddSingleItemImageFragment's fields, and clears
 * them again later. inject looks up each id through the finder and casts the view to the field's
 * type. reset sets the same fields to null, so the fragment holds no views once its view is gone.
 */
package com.ralmetor.dpxgclerk.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralmetor.dpxgclerk.R;

public class AddSingleItemImageFragment$$ViewInjector<T extends AddSingleItemImageFragment> implements ButterKnife.Injector<T> {
  /**
   * Each lookup is required, so a layout that lacks any of the three grid ids or three title ids
   * fails here, and the message names the quoted field.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.grid_1, "field 'gridView1'");
    target.gridView1 = finder.castView(view, R.id.grid_1, "field 'gridView1'");
    view = finder.findRequiredView(source, R.id.grid_2, "field 'gridView2'");
    target.gridView2 = finder.castView(view, R.id.grid_2, "field 'gridView2'");
    view = finder.findRequiredView(source, R.id.grid_3, "field 'gridView3'");
    target.gridView3 = finder.castView(view, R.id.grid_3, "field 'gridView3'");
    view = finder.findRequiredView(source, R.id.section_title_1, "field 'sectionTitle1'");
    target.sectionTitle1 = finder.castView(view, R.id.section_title_1, "field 'sectionTitle1'");
    view = finder.findRequiredView(source, R.id.section_title_2, "field 'sectionTitle2'");
    target.sectionTitle2 = finder.castView(view, R.id.section_title_2, "field 'sectionTitle2'");
    view = finder.findRequiredView(source, R.id.section_title_3, "field 'sectionTitle3'");
    target.sectionTitle3 = finder.castView(view, R.id.section_title_3, "field 'sectionTitle3'");
  }

  @Override public void reset(T target) {
    target.gridView1 = null;
    target.gridView2 = null;
    target.gridView3 = null;
    target.sectionTitle1 = null;
    target.sectionTitle2 = null;
    target.sectionTitle3 = null;
  }
}
