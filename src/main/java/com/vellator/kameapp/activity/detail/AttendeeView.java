/*
 * Builds one row for an invited person by inflating kame_view_attendee into this LinearLayout. The
 * row shows an optional status icon, a name (or the phone number when the name is "Sin nombre"),
 * and an avatar loaded with Picasso. The avatar comes from the person's Facebook Graph picture
 * when a Facebook id exists, and from a default drawable otherwise; both are fitted and
 * center-cropped.
 */
package com.vellator.kameapp.activity.detail;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.vellator.kameapp.R;
import com.vellator.kameapp.model.InvitedPeople;
import com.vellator.kameapp.model.Status;
import com.squareup.picasso.Picasso;

public class AttendeeView extends LinearLayout {

   private Context mContext;
   private Status mStatus;
   private InvitedPeople mPeople;
   private boolean mShowStatus;

   public AttendeeView(Context context, InvitedPeople people, Status status) {
      super(context);
      mContext = context;
      mPeople = people;
      mStatus = status;
      mShowStatus = true;
      init();
   }

   /**
    * Without a status, mStatus stays null; it is never read, because mShowStatus is false.
    */
   public AttendeeView(Context context, InvitedPeople people) {
      super(context);
      mContext = context;
      mPeople = people;
      mShowStatus = false;
      init();
   }

   private void init() {
      final View view = inflate(mContext, R.layout.kame_view_attendee, this);
      final TextView name = (TextView) view.findViewById(R.id.name);
      final ImageView pic = (ImageView) view.findViewById(R.id.pic);
      final ImageView status = (ImageView) view.findViewById(R.id.status);

      // Uses GONE rather than INVISIBLE, so rows without status take no space for the icon.
      if (mShowStatus) {
            status.setImageResource(mStatus.getResource());
      } else {
            status.setVisibility(GONE);
      }

      // The comparison ignores case, so any casing of "Sin nombre" shows the phone number instead.
      if (!mPeople.getName().equalsIgnoreCase("Sin nombre")) {
            name.setText(mPeople.getName());
      } else {
            name.setText(mPeople.getPhone());
      }

      if (!Strings.isNullOrEmpty(mPeople.getFb_id())) {
            Picasso.with(getContext())
                  .load("http://graph.facebook.com/" + mPeople.getFb_id() + "/picture").fit()
                  .centerCrop().into(pic);
      } else {
            Picasso.with(mContext).load(R.drawable.avatar_male).fit().centerCrop().into(pic);
      }
   }
}
