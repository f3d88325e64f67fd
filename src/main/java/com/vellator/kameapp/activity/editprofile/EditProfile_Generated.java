/*
 * Puts a storage-read permission check in front of the image picker. makeIntentForGreaterSDK19 now
 * asks for READ_EXTERNAL_STORAGE first. When it is granted, at once or later through
 * onRequestPermissionsResult, permissionAllowed re-enters with the check skipped and opens the
 * parent's picker; a denial shows the parent's toast.
 */
package com.vellator.kameapp.activity.editprofile;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import org.webpartners.wpandroidpermissions.interfaces.AskForPermission;
import org.webpartners.wpandroidpermissions.interfaces.PermissionRequestResponse;

public class EditProfile_Generated extends EditProfile implements AskForPermission, org.webpartners.wpandroidpermissions.interfaces.PermissionRequestResponse {

	/** Generated method, DO NOT MODIFY */
	@Override
	public void makeIntentForGreaterSDK19() {
		makeIntentForGreaterSDK19_generated(false);
	}

	/** Generated aker method, DO NOT MODIFY */
	public void makeIntentForGreaterSDK19_generated(boolean permissionChecked) {
		if (!permissionChecked) {
			// The callback only forwards to this activity's own permissionAllowed or
			// permissionDenied.
			askForPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionRequestResponse(){
						@Override
						public void permissionAllowed() {
							EditProfile_Generated.this.permissionAllowed();
						}
						@Override
						public void permissionDenied() {
							EditProfile_Generated.this.permissionDenied();
						}
				});
		} else {
			super.makeIntentForGreaterSDK19();
		}
	}


	@Override public void permissionAllowed() {
		super.permissionAllowed();
		// Passing true skips the check and opens the picker in EditProfile.
		makeIntentForGreaterSDK19_generated(true);
	}

	@Override public void permissionDenied() {
		super.permissionDenied();
	}

	// Permission check and asking is generated

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (this instanceof PermissionRequestResponse) {
			// Only the first result is read, as a single permission is requested at a time; an
			// empty result counts as denied.
			if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				permissionAllowed();
			}
			else {
					permissionDenied();
			}
		}
	}

	@Override
	public void askForPermission(final String permission, final PermissionRequestResponse permissionRequestResponse) {

		// Before Android 6.0 permissions are granted at install, so the picker opens straight
		// away.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			permissionRequestResponse.permissionAllowed();
		} else {
			int perm = ContextCompat.checkSelfPermission(this, permission);
			// Not granted yet: the system dialog asks, and the user's answer comes back through
			// onRequestPermissionsResult.
			if (perm == PackageManager.PERMISSION_DENIED) {
				requestPermissions(new String[] { permission }, 20734);
			}
			else if(perm == PackageManager.PERMISSION_GRANTED)
				permissionRequestResponse.permissionAllowed();
		}
	}
}
