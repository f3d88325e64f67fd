/*
 * Edits a group's name and members by reusing the create-group form with relabelled buttons. The
 * group comes in an intent extra. The contacts button writes the name into the group and opens
 * EditMembersGroup. A RESULT_OK from that screen is passed back to the caller and ends this one.
 */
package com.vellator.kameapp.activity.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.create.group.CreateGroupActivity;
import com.vellator.kameapp.model.Group;
import com.vellator.kameapp.model.InvitedPeople;

public class EditGroupActivity extends CreateGroupActivity {

    /**
     * Request code exposed for screens that start this activity.
     */
    public static final int REQUEST_CODE_EDIT_GROUP = 355;

    protected ArrayAdapter<InvitedPeople> attendeesAdapter;
    private Group mGroup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisableNavigableTask(true);
        Bundle extras = getIntent().getExtras();
        mGroup = extras.getParcelable("com.vellator.extras.GROUP");
        // The form starts with the group's members.
        mInvitedPeople = mGroup.getInvited_people();
        Button saveButton = (Button) findViewById(R.id.create);
        saveButton.setText(getString(R.string.edit_group));
        mContacts.setText(R.string.edit_members);
        fillData();
    }

    public void fillData(){
        mName.setText(mGroup.getName());
    }
    @Override
    protected Group generateGroup(){
        mGroup.setName(mName.getText().toString());
        return mGroup;
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        switch (id) {
            case R.id.addContactsButton:
                // The group goes on to the members screen only when the form is valid; request
                // code 3001 is matched again in onActivityResult.
                if (isValidForm()) {
                    Intent intent = new Intent(getApplicationContext(), EditMembersGroup.class);
                    intent.putExtra("com.vellator.extras.GROUP", generateGroup());
                    startActivityForResult(intent, 3001);
                }
                break;

        }
    }
    /////////////////  ACTIVITY LIFECYCLE ////////////////


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //After edit members activity group is always updated
        if ((requestCode == 3001) && (resultCode== RESULT_OK)){
                // Forwards the intent from the members screen, which carries the updated group.
                setResult(resultCode,data);
                finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
