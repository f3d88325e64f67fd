/*
 * Shows one group's name, title, member count and member list, all taken from the Group parcelable
 * passed under com.vellator.extras.GROUP. refreshGroup redraws every view from mGroup and uses
 * generateMergedObjects to pair each invited person with a matching registered user by phone
 * number. Both the edit button and the edit menu item start EditGroupActivity for a result, and a
 * RESULT_OK reply replaces mGroup and redraws the screen.
 */
package com.vellator.kameapp.activity.main.sections.groups.create;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.BaseActivity;
import com.vellator.kameapp.activity.edit.EditGroupActivity;
import com.vellator.kameapp.adapters.GroupsMembersAdapter;
import com.vellator.kameapp.model.Group;
import com.vellator.kameapp.model.GroupListModel;
import com.vellator.kameapp.model.GroupUser;
import com.vellator.kameapp.model.InvitedPeople;
import com.vellator.kameapp.util.Helper;

import java.util.List;

public class GroupDetailActivity extends BaseActivity {

    /**
     * Ties the edit activity's reply back to onActivityResult.
     */
    public static final int REQUEST_CODE_EDIT_GROUP = 355;

    private Group mGroup;
    private ListView mListView;
    private GroupsMembersAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.default_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setDisableNavigableTask(true);


        // Reads the extras bundle set by the caller; if the group is absent, the layout is left
        // unfilled.
        mGroup = getIntent().getExtras().getParcelable("com.vellator.extras.GROUP");

        if (mGroup != null)
            refreshGroup();
    }

    /**
     * Builds a new adapter each time, so it can run again after an edit with the replaced mGroup.
     */
    private void refreshGroup() {
        TextView name = (TextView) findViewById(R.id.name);
        name.setText(mGroup.getName());

        getSupportActionBar().setTitle(mGroup.getName());

        TextView numberMembers = (TextView) findViewById(R.id.members_number);
        // The count is the size of invited_people, e.g. four invited people fill the group_members
        // format string with 4.
        numberMembers.setText(String.format(getResources().getString(R.string.group_members), mGroup.getInvited_people().size()));

        mListView = (ListView) findViewById(R.id.list_members);

        mAdapter = new GroupsMembersAdapter(getApplicationContext(), generateMergedObjects(mGroup));
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        Helper.getListViewSize(mListView);


    }

    /**
     * Produces one row per invited person, in invited_people order. Invited objects with no
     * matching phone add nothing. For example, an invited person named "A" with phone "600",
     * matched by an invited object whose phone is "600" and whose friend has name "B" and id "x1",
     * becomes a row named "B" with phone "600" and user id "x1".
     */
    private List<GroupListModel> generateMergedObjects(Group group) {
        List<GroupListModel> list = Lists.newArrayList();
        for (InvitedPeople invitedPeople : group.getInvited_people()) {
            GroupListModel model = new GroupListModel();
            model.setName(invitedPeople.getName());
            model.setPhoneNumber(invitedPeople.getPhone());

            // Every matching user that has a friend_id overwrites the name and id, so the last
            // such match wins; matches without a friend_id keep the invited person's own name.
            for (GroupUser user : group.getInvited_objects()) {
                if (invitedPeople.getPhone().equalsIgnoreCase(user.getPhone())) {
                    if (user.getFriend_id() != null) {
                        model.setName(user.getFriend_id().getName());
                        model.setUserId(user.getFriend_id().get_id());
                    }
                }
            }
            list.add(model);
        }

        return list;
    }

    
    /**
     * View-taking click handler: only editEventButton acts, passing the current group to the
     * editor and awaiting its result.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.editEventButton) {
        	Intent editIntent = new Intent(getKameApplication(), EditGroupActivity.class);
        	editIntent.putExtra("com.vellator.extras.GROUP", mGroup);
            startActivityForResult(editIntent, REQUEST_CODE_EDIT_GROUP);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code, such as a cancel, keeps the current group on screen.
        if (requestCode==REQUEST_CODE_EDIT_GROUP) {
            if (resultCode==RESULT_OK) { 
                mGroup = data.getParcelableExtra("com.vellator.extras.GROUP");
                refreshGroup();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Performs the same edit launch as onClick, and the item still goes on to the
            // superclass handler below.
            case R.id.edit_group_item:
            	Log.d("EDIT GROUP", "EDIT");
                Intent editIntent = new Intent(getKameApplication(), EditGroupActivity.class);
                editIntent.putExtra("com.vellator.extras.GROUP", mGroup);
                startActivityForResult(editIntent, REQUEST_CODE_EDIT_GROUP);
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
