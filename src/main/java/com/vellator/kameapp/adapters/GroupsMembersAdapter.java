/*
 * Lists group members with a name and a circular avatar, reusing recycled rows through a
 * ButterKnife ViewHolder stored as each row's tag. Each member's phone number is looked up among
 * the application's invited people. When that finds a person with a name, the person's name is
 * shown; otherwise the member's own visible name is used. The avatar comes from KameServer, keyed
 * by the member's phone number, with the male avatar as placeholder.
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
import com.vellator.kameapp.model.GroupListModel;
import com.vellator.kameapp.model.InvitedPeople;
import com.vellator.kameapp.util.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GroupsMembersAdapter extends ArrayAdapter<GroupListModel> {
    public GroupsMembersAdapter(Context context, List<GroupListModel> people) {
        super(context, -1, people);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled row already carries its ViewHolder as its tag, so the view lookups are not
        // repeated; a new row gets its holder attached here.
        if (convertView != null) {
            // Recycle existing view
            holder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.list_item_invited_people, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        GroupListModel user = getItem(position);

        // Searches the application-wide invited people by phone, so a member who is known there
        // shows that name instead of getVisibleName.
        InvitedPeople contactPeople = KameApplication.getApplication().getInvitedPeopleForPhoneNumber(user.getPhoneNumber());

        if (contactPeople != null) {
            if (contactPeople.getName() != null) {
                holder.name.setText(contactPeople.getName());

                // The member's phone number is the key passed to getImageURLForUserId, in the same
                // way as in the branches below.
                Picasso.with(getContext())
                        .load(KameServer.getImageURLForUserId(user.getPhoneNumber()))
                        .placeholder(R.drawable.avatar_male).transform(new CircleTransform())
                        .fit().into(holder.picture);
            } else {
                if (user != null) {
                    holder.name.setText(user.getVisibleName());
                    Picasso.with(getContext())
                            .load(KameServer.getImageURLForUserId(user.getPhoneNumber()))
                            .placeholder(R.drawable.avatar_male).transform(new CircleTransform())
                            .fit().into(holder.picture);
                } else {
                    holder.name.setText("Group Member");
                    Picasso.with(getContext())
                            .load(R.drawable.avatar_male)
                            .transform(new CircleTransform())
                            .fit()
                            .into(holder.picture);
                }
            }
        } else {
            if (user != null) {
                holder.name.setText(user.getVisibleName());
                Picasso.with(getContext())
                        .load(KameServer.getImageURLForUserId(user.getPhoneNumber()))
                        .placeholder(R.drawable.avatar_male).transform(new CircleTransform())
                        .fit().into(holder.picture);
            } else {
                holder.name.setText("Group Member");
                Picasso.with(getContext())
                        .load(R.drawable.avatar_male)
                        .transform(new CircleTransform())
                        .fit()
                        .into(holder.picture);
            }
        }

        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter. ButterKnife fills both package-private
     * fields from the row when the holder is constructed, through
     * GroupsMembersAdapter$ViewHolder$$ViewInjector.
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
