/*
 * Supplies the request code and permissions a PermissionHelper asks for, and receives its outcome.
 */
package com.tutk.Ui.permission;

public interface PermissionInterface {

    int getPermissionsRequestCode();

    String[] getPermissions();

    void requestPermissionsSuccess();

    void requestPermissionsFail(boolean isUserCheck);
}
