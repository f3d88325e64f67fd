/*
 * Binds the eight view fields of the EditProfile screen to views in its layout and clears them
 * again. inject looks up each view by id in source through the Finder, casts it to the field's
 * type and stores it on the target. reset sets the same fields back to null.
 */
package com.vellator.kameapp.activity.editprofile;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellator.kameapp.R;

public class EditProfile$$ViewInjector<T extends EditProfile> implements ButterKnife.Injector<T> {
  /**
   * Every lookup is a required one and carries the field's name, so a missing view is reported
   * against that field. A new injected field in EditProfile needs a matching pair of lines here.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profileImage, "field 'mProfileImage'");
    target.mProfileImage = finder.castView(view, R.id.profileImage, "field 'mProfileImage'");
    view = finder.findRequiredView(source, R.id.load_image_button, "field 'mLoadImageButton'");
    target.mLoadImageButton = finder.castView(view, R.id.load_image_button, "field 'mLoadImageButton'");
    view = finder.findRequiredView(source, R.id.username, "field 'mUsername'");
    target.mUsername = finder.castView(view, R.id.username, "field 'mUsername'");
    view = finder.findRequiredView(source, R.id.email, "field 'mEmail'");
    target.mEmail = finder.castView(view, R.id.email, "field 'mEmail'");
    view = finder.findRequiredView(source, R.id.select_date, "field 'mSelectDate'");
    target.mSelectDate = finder.castView(view, R.id.select_date, "field 'mSelectDate'");
    view = finder.findRequiredView(source, R.id.place, "field 'mPlace'");
    target.mPlace = finder.castView(view, R.id.place, "field 'mPlace'");
    view = finder.findRequiredView(source, R.id.men_or_women, "field 'mSex'");
    target.mSex = finder.castView(view, R.id.men_or_women, "field 'mSex'");
    view = finder.findRequiredView(source, R.id.okButton, "field 'mOkButton'");
    target.mOkButton = finder.castView(view, R.id.okButton, "field 'mOkButton'");
  }

  /**
   * Must null exactly the fields that inject fills, so keep the two methods in step.
   */
  @Override public void reset(T target) {
    target.mProfileImage = null;
    target.mLoadImageButton = null;
    target.mUsername = null;
    target.mEmail = null;
    target.mSelectDate = null;
    target.mPlace = null;
    target.mSex = null;
    target.mOkButton = null;
  }
}
