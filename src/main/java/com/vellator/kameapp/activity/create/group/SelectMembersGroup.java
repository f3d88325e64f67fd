/*
 * Second step of group creation, where members are chosen for the Group passed in the intent. Any
 * people already invited in that group are loaded as the selected contacts. On the main action,
 * the selected contacts are flattened into attribute strings and posted with the group through the
 * Kame service. On success it sets an OK result, hides the progress indicator, announces
 * UpdateName on the shared bus and finishes. On failure it shows an error toast and stays open.
 */
package com.vellator.kameapp.activity.create.group;

import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.vellator.kameapp.Events.UpdateName;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.BaseActivity;
import com.vellator.kameapp.activity.select_invited_people.SelectInvitedPeople_Generated;
import com.vellator.kameapp.model.Group;
import com.vellator.kameapp.model.InvitedPeople;
import com.vellator.kameapp.net.param.GroupParam;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SelectMembersGroup extends SelectInvitedPeople_Generated {

   protected Group mGroup;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // Set before super.onCreate runs, so the base class's setup already sees the group's invited
      // people as selected.
      if (getIntent().hasExtra("com.vellator.extras.GROUP")) {
         mGroup = getIntent().getParcelableExtra("com.vellator.extras.GROUP");
         selectedContacts = mGroup.getInvited_people();
      }
      super.onCreate(savedInstanceState);
      // Must come after super.onCreate, because this class never sets a layout itself and relies
      // on the one set there.
      final Button button = (Button) findViewById(R.id.create_button);
      button.setText(R.string.create_group);
      setTitle(R.string.create_group);
   }

   @Override
   public void onMainActionClick() {
      // This needs mGroup, so the screen must be started with the "com.vellator.extras.GROUP" extra.
      mGroup.setGroup_users_attributes(createInvitedAttributes());
      final GroupParam params = new GroupParam();
      params.group = mGroup;
      getKameService().postGroup(params, new Callback<Object>() {
         @Override
         public void success(Object o, Response response) {
               // The result is set before finish so the caller's onActivityResult sees it.
               // CreateGroupActivity closes itself only on RESULT_OK for request 3001.
               setResultOkSoSecondActivityWontBeShown();
               setSupportProgressBarIndeterminateVisibility(false);

               // Posted on the shared bus so that other subscribed screens can refresh after the
               // new group exists.
               BaseActivity.bus.post(new UpdateName());
               finish();
         }

         @Override
         public void failure(RetrofitError retrofitError) {
            // Failures go through onErrorResult, which hides progress and toasts, and the screen
            // stays open so the user can retry.
            onErrorResult(retrofitError);
         }
      });
   }

   @Override
   public void onSuccessResult() {
      setResultOkSoSecondActivityWontBeShown();
      setSupportProgressBarIndeterminateVisibility(false);
      finish();
   }

   @Override
   public void onErrorResult(Exception exception) {
      setSupportProgressBarIndeterminateVisibility(false);
      Toast.makeText(getKameApplication(), R.string.error, Toast.LENGTH_SHORT).show();
   }

   /**
    * Builds a flat list with three strings per contact: "false", the name, then the phone. For
    * example, two selected contacts yield six entries. Unlike CreateGroupActivity, the phone is
    * added as stored, without cleaning.
    */
   protected ArrayList<String> createInvitedAttributes() {
      final ArrayList<String> invitedAttributes = new ArrayList<String>();
      for (InvitedPeople invitedPeople : selectedContacts) {
            invitedAttributes.add("false");
            invitedAttributes.add(invitedPeople.getName());
            invitedAttributes.add(invitedPeople.getPhone());
      }
      return invitedAttributes;
   }
}
