/*
 * Lists invitations with a name and a circular avatar, reusing recycled rows through a ButterKnife
 * ViewHolder stored as each row's tag. The name comes from the application's invited person with
 * the same phone number when that person exists and has a name; otherwise it comes from the
 * invitation itself. The avatar is loaded from KameServer using the invitation's image id, with
 * the profile icon as placeholder.
 */
package com.vellator.kameapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.vellator.kameapp.KameApplication;
import com.vellator.kameapp.R;
import com.vellator.kameapp.config.KameServer;
import com.vellator.kameapp.model.Invitation;
import com.vellator.kameapp.model.InvitedPeople;
import com.vellator.kameapp.util.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

    public class InvitationsAdapter extends ArrayAdapter<Invitation> {
    public InvitationsAdapter(Context context, List<Invitation> people) {
        super(context, -1, people);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView != null) {
            // Recycle existing view
            holder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.list_item_invited_people, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        Invitation people = getItem(position);

        InvitedPeople contactPeople = KameApplication.getApplication().getInvitedPeopleForPhoneNumber(people.getPhone());

        // Both fallbacks use getInvitationName, so a known person without a name is shown the same
        // way as an unknown phone number.
        if (contactPeople != null) {
            if (contactPeople.getName() != null) {
                holder.name.setText(contactPeople.getName());
            } else {
                holder.name.setText(people.getInvitationName());
            }
        } else {
            holder.name.setText(people.getInvitationName());
        }

        // Runs for every row whichever name branch was taken. Loading into a recycled ImageView
        // replaces Picasso's earlier request for that view.
        Picasso.with(getContext())
                .load(KameServer.getImageURLForUserId(people.getImageId()))
                .placeholder(R.drawable.ico_perfil).transform(new CircleTransform())
                .fit().into(holder.picture);

        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter. ButterKnife fills both package-private
     * fields through InvitationsAdapter$ViewHolder$$ViewInjector.
     */
    static class ViewHolder {
        @InjectView(R.id.name)
        TextView name;
        @InjectView(R.id.pic)
        ImageView picture;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
