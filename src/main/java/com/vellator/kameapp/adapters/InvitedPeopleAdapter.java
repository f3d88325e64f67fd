/*
 * Lists invited people by name, with the bundled male avatar in every row, reusing recycled rows
 * through a ButterKnife ViewHolder stored as each row's tag. The adapter keeps its own reference
 * to the list given to the constructor and reads the count and items from it. A person's name is
 * replaced by the name of the application's invited person with the same phone number, when that
 * person has a name.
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
import com.vellator.kameapp.model.InvitedPeople;
import com.squareup.picasso.Picasso;

import java.util.List;

public class InvitedPeopleAdapter extends ArrayAdapter<InvitedPeople> {

    /**
     * This is the same list instance given to the superclass, so an ArrayAdapter remove changes
     * what getCount and getView read here.
     */
    private List<InvitedPeople> data;

    public InvitedPeopleAdapter(Context context, List<InvitedPeople> people) {
        super(context, -1, people);
        data = people;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; for example, a null constructor argument gives 0 rows.
        if (data != null) {
            return data.size();
        } else {
            return 0;
        }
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

        InvitedPeople people = data.get(position);

        InvitedPeople contactPeople = KameApplication.getApplication().getInvitedPeopleForPhoneNumber(people.getPhone());

        if (contactPeople != null) {
            if (contactPeople.getName() != null) {
                holder.name.setText(contactPeople.getName());
            } else {
                holder.name.setText(people.getName());
            }
        } else {
            holder.name.setText(people.getName());
        }

        // Always loads the bundled avatar, so no image is fetched for each person.
        Picasso.with(getContext()).load(R.drawable.avatar_male).fit().into(holder.picture);
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter. ButterKnife fills both package-private
     * fields through InvitedPeopleAdapter$ViewHolder$$ViewInjector.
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
