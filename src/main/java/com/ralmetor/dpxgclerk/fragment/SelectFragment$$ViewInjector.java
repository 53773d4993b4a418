/*
 * Copies the swipe-refresh layout and the recycler view from a SelectFragment's view tree into its
 * fields, and reset clears them again; inject has to run before the fragment touches either field.
 */
package com.ralmetor.dpxgclerk.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.ralmetor.dpxgclerk.R;

public class SelectFragment$$ViewInjector<T extends com.ralmetor.dpxgclerk.fragment.SelectFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent, and names the field from this text in its
    // message.
    view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.swipe_refresh, "field 'refreshLayout'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
  }

  @Override public void reset(T target) {
    target.refreshLayout = null;
    target.recyclerView = null;
  }
}
