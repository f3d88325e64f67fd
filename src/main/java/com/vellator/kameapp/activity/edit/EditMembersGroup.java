/*
 * Final step of editing a group. The main action sends mGroup to updateGroup, stores the server's
 * group in the groups service and returns it to the caller with RESULT_OK. On failure a long toast
 * is shown and the screen stays open.
 */
package com.vellator.kameapp.activity.edit;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.create.group.SelectMembersGroup;
import com.vellator.kameapp.model.Group;
import com.vellator.kameapp.net.param.GroupParam;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditMembersGroup extends SelectMembersGroup {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button button = (Button) findViewById(R.id.create_button);
        button.setText(R.string.edit_group);
    }

    @Override
    public void onMainActionClick() {
        GroupParam groupParam =new GroupParam();
        groupParam.group = mGroup;
        // The group's id selects which group to update, and the body carries the whole group.
        getKameService().updateGroup(mGroup.getId(), groupParam, new retrofit.Callback<Group>() {
            @Override
            public void success(final Group group, Response response) {
                getKameApplication().getGroupsService().update(group);
                Intent intent = new Intent();
                intent.putExtra("com.vellator.extras.GROUP", group);
                // Hands the saved group back under the same extra key that EditGroupActivity sent
                // it with.
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(EditMembersGroup.this,"No se ha podido actualizar el grupo",Toast.LENGTH_LONG).show();
            }
        });
    }
}
