package com.lenovo.themecenter.activity.permissions;

import android.Manifest;
import android.app.Activity;

public class RequestPermissionsActivity extends RequestPermissionsActivityBase {

    /**
     * Every permission here must be granted; startPermissionActivity checks the caller against
     * this list.
     */
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected String[] getRequiredPermissions() {
        return REQUIRED_PERMISSIONS;
    }

    @Override
    protected String[] getDesiredPermissions() {
        // Builds a fresh array on each call, so changing the result never alters
        // REQUIRED_PERMISSIONS.
        return new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }

    /**
     * Start this Activity if the required permissions are needed.
     *
     * @param activity Activity of original component.
     * @return true if this Activity is started.
     */
    public static boolean startPermissionActivity(Activity activity) {
        return startPermissionActivity(activity, REQUIRED_PERMISSIONS,
                RequestPermissionsActivity.class);
    }
}
