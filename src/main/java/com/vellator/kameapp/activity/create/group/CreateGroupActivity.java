/*
 * First step of creating a group, where the user enters a group name. The add-contacts button
 * checks the name, then starts SelectMembersGroup with a Group that carries only that name, using
 * request code 3001. When that screen reports RESULT_OK, this one closes too, so both steps leave
 * the back stack together. Picked phone contacts are also collected here as flat attribute
 * triples.
 */
package com.vellator.kameapp.activity.create.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.create.event.CreateAndModifyBaseActivity;
import com.vellator.kameapp.model.Group;
import com.vellator.kameapp.model.Invitation;
import com.vellator.kameapp.util.EditTextValidation;

import java.util.List;

public class CreateGroupActivity extends CreateAndModifyBaseActivity {

   protected List<Invitation> mInvitations = Lists.newArrayList();
   protected List<String> mInvitedAttributes = Lists.newArrayList();

   protected EditText mName;

   protected Button mContacts;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_group_create);
      final Toolbar toolbar = (Toolbar) findViewById(R.id.default_toolbar);
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      mName = (EditText) findViewById(R.id.name);
      EditTextValidation editTextValidation = new EditTextValidation(mName, false);
      mName.addTextChangedListener(editTextValidation);

      mContacts = (Button) findViewById(R.id.addContactsButton);
   }

   /**
    * Only the add-contacts button id is handled; clicks from any other view fall through and do
    * nothing.
    */
   public void onClick(View view) {
      switch (view.getId()) {
         case R.id.addContactsButton:
            // An invalid form leaves the user on this screen, with the name field marked by
            // isValidForm.
            if (isValidForm()) {
               final Intent intent = new Intent(getApplicationContext(), SelectMembersGroup.class);
               intent.putExtra("com.vellator.extras.GROUP", generateGroup());
               startActivityForResult(intent, 3001);
            }
            break;
      }
   }

   /**
    * Only the name is filled in; members are chosen and the group is posted on the next screen.
    */
   protected Group generateGroup() {
      final Group group = new Group();
      group.setName(mName.getText().toString());
      return group;
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // RESULT_OK for request 3001 means the group was created, so this screen finishes as well.
      // Any other outcome, such as backing out of member selection, keeps it open for editing.
      // super is called in every case, so the base class still receives every result.
      if (requestCode == 3001 && resultCode == RESULT_OK) {
            finish();
      }
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   protected void selectedPhoneNumber(String phoneNumber, String name) {
      super.selectedPhoneNumber(phoneNumber, name);
      // Each pick appends three entries: "false", the name, then the cleaned phone number. Picking
      // name N with phone P adds ["false", N, clean(P)], the same layout that SelectMembersGroup
      // builds.
      mInvitedAttributes.add("false");
      mInvitedAttributes.add(name);
      mInvitedAttributes.add(cleanPhoneNumber(phoneNumber));
   }

   protected boolean isValidForm() {
      boolean isValid = true;

      // Only a null or empty name fails, so a name made only of spaces passes.
      if (Strings.isNullOrEmpty(mName.getText().toString())) {
         EditTextValidation.setInvalidField(mName);
         isValid = false;
      }

      return isValid;
   }
}
