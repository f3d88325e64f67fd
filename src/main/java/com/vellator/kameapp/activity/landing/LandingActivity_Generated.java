package com.vellator.kameapp.activity.landing;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import org.webpartners.wpandroidpermissions.interfaces.AskForPermission;
import org.webpartners.wpandroidpermissions.interfaces.PermissionRequestResponse;

/**
 * Routes the start of the app through a READ_CONTACTS runtime check, so that a granted permission
 * builds the shared address book (LandingActivity.permissionAllowed).
 */
public class LandingActivity_Generated extends LandingActivity implements AskForPermission, PermissionRequestResponse {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        askForPermission(android.Manifest.permission.READ_CONTACTS, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is read, because one permission is requested at a time.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionAllowed();
        } else {
            permissionDenied();
        }
    }

    @Override
    public void askForPermission(String permission, PermissionRequestResponse permissionRequestResponse) {
        // Below API 23 permissions are granted at install time, so the request is treated as
        // allowed.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            permissionRequestResponse.permissionAllowed();
        } else if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            permissionRequestResponse.permissionAllowed();
        } else {
            requestPermissions(new String[]{permission}, 20734);
        }
    }
}
