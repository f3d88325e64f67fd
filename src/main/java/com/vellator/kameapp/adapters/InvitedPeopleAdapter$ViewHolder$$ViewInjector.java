/*
 * Binds the name and pic views of an InvitedPeopleAdapter row to its ViewHolder fields for
 * ButterKnife. If a view is missing, the lookup fails with the field's name; castView gives each
 * view its field's type, and reset sets both fields back to null.
 */
package com.vellator.kameapp.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.vellator.kameapp.R;

public class InvitedPeopleAdapter$ViewHolder$$ViewInjector<T extends InvitedPeopleAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.pic, "field 'picture'");
    target.picture = finder.castView(view, R.id.pic, "field 'picture'");
  }

  @Override public void reset(T target) {
    target.name = null;
    target.picture = null;
  }
}
