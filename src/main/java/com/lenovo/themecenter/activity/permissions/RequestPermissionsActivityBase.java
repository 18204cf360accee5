package com.lenovo.themecenter.activity.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Asks for the permissions a screen needs before it runs. The screen calls
 * startPermissionActivity from onCreate; when permissions are missing this activity is started
 * with the screen's intent, the screen finishes, and once the required permissions are granted
 * the screen is started again with its intent.
 */
public abstract class RequestPermissionsActivityBase extends Activity {

    public static final String PREVIOUS_ACTIVITY_INTENT = "previous_intent";

    private static final int PERMISSIONS_REQUEST_ALL_PERMISSIONS = 1;

    private Intent mPreviousActivityIntent;

    /**
     * @return the permissions that must all be granted for the caller to run.
     */
    protected abstract String[] getRequiredPermissions();

    /**
     * @return the permissions asked for; a superset of the required ones.
     */
    protected abstract String[] getDesiredPermissions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreviousActivityIntent = (Intent) getIntent().getExtras().get(PREVIOUS_ACTIVITY_INTENT);
        if (savedInstanceState == null) {
            requestPermissions();
        }
    }

    /**
     * If any of permissions is missing, starts activityClass with the caller's intent and
     * finishes the caller.
     *
     * @return true if activityClass was started.
     */
    protected static boolean startPermissionActivity(Activity activity,
            String[] requiredPermissions, Class<?> activityClass) {
        if (!hasPermissions(activity, requiredPermissions)) {
            final Intent intent = new Intent(activity, activityClass);
            intent.putExtra(PREVIOUS_ACTIVITY_INTENT, activity.getIntent());
            activity.startActivity(intent);
            activity.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        if (permissions != null && permissions.length > 0
                && isAllGranted(permissions, grantResults)) {
            mPreviousActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(mPreviousActivityIntent);
        }
        finish();
    }

    private boolean isAllGranted(String[] permissions, int[] grantResults) {
        ArrayList<String> required = new ArrayList<String>();
        for (String permission : getRequiredPermissions()) {
            required.add(permission);
        }
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && required.contains(permissions[i])) {
                return false;
            }
        }
        return true;
    }

    private void requestPermissions() {
        final ArrayList<String> unsatisfied = new ArrayList<String>();
        for (String permission : getDesiredPermissions()) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                unsatisfied.add(permission);
            }
        }
        if (unsatisfied.isEmpty()) {
            // Granted meanwhile: nothing to ask.
            onRequestPermissionsResult(PERMISSIONS_REQUEST_ALL_PERMISSIONS,
                    getDesiredPermissions(), new int[getDesiredPermissions().length]);
            return;
        }
        requestPermissions(unsatisfied.toArray(new String[unsatisfied.size()]),
                PERMISSIONS_REQUEST_ALL_PERMISSIONS);
    }

    private static boolean hasPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
