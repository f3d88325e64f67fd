package com.vellator.kameapp.activity.select_invited_people;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import org.webpartners.wpandroidpermissions.interfaces.AskForPermission;
import org.webpartners.wpandroidpermissions.interfaces.PermissionRequestResponse;

/**
 * Routes showContacts through a READ_CONTACTS runtime check before the contacts are read.
 */
public class SelectInvitedPeople_Generated extends SelectInvitedPeople implements AskForPermission, PermissionRequestResponse {

    /**
     * With false, the check runs first. With true, the contacts are read directly.
     */
    public void showContacts_generated(boolean permissionAllreadyChecked_Generated) {
        if (!permissionAllreadyChecked_Generated) {
            askForPermission(android.Manifest.permission.READ_CONTACTS, new PermissionRequestResponse() {
                @Override
                public void permissionAllowed() {
                    SelectInvitedPeople_Generated.this.permissionAllowed();
                }

                @Override
                public void permissionDenied() {
                    SelectInvitedPeople_Generated.this.permissionDenied();
                }
            });
        } else {
            super.showContacts();
        }
    }

    @Override
    public void permissionAllowed() {
        super.permissionAllowed();
        // Once the permission is granted, the contacts are read without checking again.
        showContacts_generated(true);
    }

    @Override
    public void permissionDenied() {
        super.permissionDenied();
    }

    @Override
    public void showContacts() {
        showContacts_generated(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is read, because one permission is requested at a time.
        if (this instanceof PermissionRequestResponse) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionAllowed();
            } else {
                permissionDenied();
            }
        }
    }

    @Override
    public void askForPermission(String permission, PermissionRequestResponse permissionRequestResponse) {
        int permissionRequestResult;

        // Below API 23 permissions are granted at install time, so the request is treated as
        // allowed.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            permissionRequestResponse.permissionAllowed();
        } else {
            permissionRequestResult = ContextCompat.checkSelfPermission(this, permission);
            // Not granted yet: the system dialog is opened; its answer arrives in
            // onRequestPermissionsResult.
            if (permissionRequestResult == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{permission}, 20734);
            } else if (permissionRequestResult == PackageManager.PERMISSION_GRANTED) {
                permissionRequestResponse.permissionAllowed();
            }
        }
    }
}
