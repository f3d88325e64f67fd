/*
 * Hosts a GroupSelectorFragment in the content frame, under a toolbar with an up arrow, and hands
 * the chosen group back to whoever started this screen. The public getter and setter for the
 * selected group are the entry points, and the setter also sets the result and closes the
 * activity.
 */
package com.vellator.kameapp.activity.create.event;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.BaseActivity;
import com.vellator.kameapp.activity.create.event.Fragments.GroupSelectorFragment;
import com.vellator.kameapp.model.Group;

public class GroupSelectorActivity extends BaseActivity {
   public static final int REQUEST_CODE_PICK_GROUP = 203;

   /**
    * Stays null until setSelectedGroup runs, so getSelectedGroup returns null before any pick.
    */
   private Group selectedGroup;

   public Group getSelectedGroup() {
      return selectedGroup;
   }

   /**
    * Picking a group ends the screen immediately. The caller gets the group under
    * "com.vellator.extras.GROUP" with result code 203 rather than RESULT_OK, so callers must test for
    * REQUEST_CODE_PICK_GROUP.
    */
   public void setSelectedGroup(Group selectedGroup) {
      this.selectedGroup = selectedGroup;
      Intent resultIntent = new Intent();
      setTitle(getText(R.string.title_activity_group_selector));
      resultIntent.putExtra("com.vellator.extras.GROUP", selectedGroup);
      setResult(REQUEST_CODE_PICK_GROUP, resultIntent);
      finish();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setDisableNavigableTask(true);
      setContentView(R.layout.activity_group_selector);
      final Toolbar toolbar = (Toolbar) findViewById(R.id.default_toolbar);
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      // The fragment is added in code rather than declared in the layout, so the layout only needs
      // an empty R.id.content_frame container.
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      Fragment fragment = new GroupSelectorFragment();
      ft.add(R.id.content_frame, fragment).commit();
   }
}
