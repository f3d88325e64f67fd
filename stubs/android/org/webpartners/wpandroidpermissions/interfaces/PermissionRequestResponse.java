// Stand-in for org.webpartners.wpandroidpermissions.interfaces.PermissionRequestResponse (the
// wpandroidpermissions library, not served here): the answer to a permission request.
package org.webpartners.wpandroidpermissions.interfaces;

public interface PermissionRequestResponse {
    void permissionAllowed();

    void permissionDenied();
}
