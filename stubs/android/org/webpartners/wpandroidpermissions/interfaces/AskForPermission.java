// Stand-in for org.webpartners.wpandroidpermissions.interfaces.AskForPermission (the
// wpandroidpermissions library, not served here): implemented by the app's *_Generated classes.
package org.webpartners.wpandroidpermissions.interfaces;

public interface AskForPermission {
    void askForPermission(String permission, PermissionRequestResponse permissionRequestResponse);
}
