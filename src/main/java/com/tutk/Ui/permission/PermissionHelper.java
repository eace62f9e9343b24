/*
 * Runs a runtime-permission request for an Activity, driven by a PermissionInterface that supplies
 * the permission list and request code and receives the outcome. requestPermissions asks only for
 * what PermissionUtil reports as denied, or reports success at once. The Activity must forward its
 * onRequestPermissionsResult to requestPermissionsResult, which matches the request code and turns
 * the grant array into a single success or failure callback.
 */
package com.tutk.Ui.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

public class PermissionHelper {

    private Activity mActivity;
    private PermissionInterface mPermissionInterface;

    public PermissionHelper(@NonNull Activity activity, @NonNull PermissionInterface permissionInterface) {
        this.mActivity = activity;
        this.mPermissionInterface = permissionInterface;
    }

    public void requestPermissions() {
        Log.e("------2-------", "----------requestPermissions------:");
        // Only still-denied permissions are requested, so a repeat call after all are granted goes
        // straight to success.
        String[] deniedPermissions = PermissionUtil.getDeniedPermissions(mActivity, mPermissionInterface.getPermissions());
        if (deniedPermissions != null && deniedPermissions.length > 0) {
            Log.e("------2-------", "----------if------请求权限:");
            PermissionUtil.requestPermissions(
                    mActivity,
                    deniedPermissions,
                    mPermissionInterface.getPermissionsRequestCode()
            );
        } else {
            Log.e("------2-------", "----------else------requestPermissionsSuccess:");
            mPermissionInterface.requestPermissionsSuccess();
        }
    }

    /**
     * Returns true when the result carries this helper's request code, so the caller can skip its
     * own handling; other codes return false with no callback.
     */
    public boolean requestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e("------2-------", "----------getPermissionsRequestCode------:" + mPermissionInterface.getPermissionsRequestCode());
        Log.e("------2-------", "----------requestCode------requestCode:");
        if (requestCode == mPermissionInterface.getPermissionsRequestCode()) {
            // An empty result array, from a request that was cut short, grants nothing.
            boolean isAllGranted = grantResults.length > 0;
            boolean isCheck = false;
            // The loop stops at the first denial.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    isAllGranted = false;
                    // After a denial, a false rationale flag usually means the user chose not to
                    // be asked again, so isCheck tells the failure callback that a new request may
                    // show no dialog.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[i])) {
                        isCheck = true;
                    }
                    break;
                }
            }
            Log.e("------2-------", "----------isAllGranted------:" + isAllGranted);
            if (isAllGranted) {
                mPermissionInterface.requestPermissionsSuccess();
            } else {
                mPermissionInterface.requestPermissionsFail(isCheck);
            }
            return true;
        }
        return false;
    }

}
