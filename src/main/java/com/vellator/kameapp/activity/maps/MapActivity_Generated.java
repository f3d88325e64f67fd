/*
 * Catches the enableMyLocation call that MapActivity makes in onMapReady and sends it through a
 * permission check. The override asks for the permission, and a grant leads to permissionAllowed,
 * which calls enableMyLocation_generated(true) to reach the parent's real method. A permission
 * already held, or any API level below 23, grants at once through the anonymous response.
 * Otherwise the answer from the system dialog arrives in onRequestPermissionsResult and calls the
 * activity's own methods.
 */
package com.vellator.kameapp.activity.maps;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import org.webpartners.wpandroidpermissions.interfaces.AskForPermission;
import org.webpartners.wpandroidpermissions.interfaces.PermissionRequestResponse;

/**
 * Routes enableMyLocation through an ACCESS_FINE_LOCATION runtime check. Without the permission
 * the map still works, only without the user's own position.
 */
public class MapActivity_Generated extends MapActivity implements AskForPermission, PermissionRequestResponse {

    /**
     * With false, the check runs first. With true, the parent method runs directly.
     */
    public void enableMyLocation_generated(boolean permissionAllreadyChecked_Generated) {
        // The flag ends the cycle: permissionAllowed passes true, so this branch is skipped and
        // the parent method runs instead of asking again.
        if (!permissionAllreadyChecked_Generated) {
            askForPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, new PermissionRequestResponse() {
                @Override
                public void permissionAllowed() {
                    MapActivity_Generated.this.permissionAllowed();
                }

                @Override
                public void permissionDenied() {
                    MapActivity_Generated.this.permissionDenied();
                }
            });
        } else {
            super.enableMyLocation();
        }
    }

    @Override
    public void permissionAllowed() {
        super.permissionAllowed();
        enableMyLocation_generated(true);
    }

    @Override
    public void permissionDenied() {
        super.permissionDenied();
    }

    @Override
    public void enableMyLocation() {
        // Every call to enableMyLocation, including the one from onMapReady, goes through the
        // check first.
        enableMyLocation_generated(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (this instanceof PermissionRequestResponse) {
            // Only the first grant result is read, because one permission is requested at a time.
            // An empty array counts as denied.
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

        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            permissionRequestResponse.permissionAllowed();
        } else {
            permissionRequestResult = ContextCompat.checkSelfPermission(this, permission);
            // After a request, the response passed in is not used; the answer comes back through
            // onRequestPermissionsResult to this activity's own permissionAllowed or
            // permissionDenied.
            if (permissionRequestResult == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{permission}, 20734);
            } else if (permissionRequestResult == PackageManager.PERMISSION_GRANTED) {
                permissionRequestResponse.permissionAllowed();
            }
        }
    }

}
