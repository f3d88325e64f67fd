/*
 * Array adapter that draws each group as an inflated row with its name and a pluralized member
 * count, taken from the size of its invited people list.
 */
package com.vellator.kameapp.activity.main.sections.groups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vellator.kameapp.R;
import com.vellator.kameapp.model.Group;

import java.util.List;

/**
 * Lists groups with their name and number of members.
 */
public class GroupsAdapter extends ArrayAdapter<Group> {

    public GroupsAdapter(Context context, List<Group> groups) {
        // getView inflates its own rows, so no row resource is given.
        super(context, -1, groups);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused with only their texts reset, so each text field must be set
        // below for every position.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_group, parent, false);
        }
        Group group = getItem(position);
        // The count is passed twice: once to choose the plural form and once as the format
        // argument. For example, 1 gives the singular text with 1, and 3 gives the plural text
        // with 3.
        int members = group.getInvited_people().size();
        ((TextView) convertView.findViewById(R.id.group_name)).setText(group.getName());
        ((TextView) convertView.findViewById(R.id.group_members)).setText(
                getContext().getResources().getQuantityString(R.plurals.groups_adapter_members, members, members));
        return convertView;
    }
}
