/*
 * Binds the message text, the container layout and the date text of a post row into a
 * PostsAdapter.ViewHolder by view id, for ButterKnife.inject. Each lookup is required, so a row
 * layout that lacks one of the ids makes inject fail. reset sets the three fields back to null.
 */
package com.vellator.kameapp.activity.detail;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellator.kameapp.R;

public class PostsAdapter$ViewHolder$$ViewInjector<T extends PostsAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message, "field 'message'");
    target.message = finder.castView(view, R.id.message, "field 'message'");
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = finder.castView(view, R.id.container, "field 'container'");
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
  }

  @Override public void reset(T target) {
    target.message = null;
    target.container = null;
    target.date = null;
  }
}
