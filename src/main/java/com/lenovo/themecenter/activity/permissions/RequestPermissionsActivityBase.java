/*
 * A screen that lacks permissions calls startPermissionActivity, which passes that screen's own
 * intent to a subclass of this activity and finishes. The subclass asks once, on its first create,
 * for the desired permissions that aren't yet granted. When the result arrives, it restarts the
 * saved intent only if every required permission is held, and it finishes either way. That check
 * ignores the permissions and results the callback is given and reads the current grants again.
 */
package com.lenovo.themecenter.activity.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Asks for the permissions the app needs, then starts again the activity that lacked them if the
 * required ones are now granted. That activity's intent comes as the extra "previous_intent".
 */
public abstract class RequestPermissionsActivityBase extends Activity {

    /**
     * The extra that startPermissionActivity fills with the lacking activity's intent.
     */
    private static final String PREVIOUS_ACTIVITY_INTENT = "previous_intent";

    private static final int PERMISSIONS_REQUEST_ALL_PERMISSIONS = 1;

    /**
     * Permissions without which the app can't run.
     */
    protected abstract String[] getRequiredPermissions();

    /**
     * Permissions asked for when this activity starts.
     */
    protected abstract String[] getDesiredPermissions();

    private Intent mPreviousActivityIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read on every create, including after a restore, so the result callback always has the
        // intent to restart.
        mPreviousActivityIntent = (Intent) getIntent().getExtras().get(PREVIOUS_ACTIVITY_INTENT);
        // A restored activity does not ask again; the result of the request already pending is
        // delivered to it.
        if (savedInstanceState == null) {
            ArrayList<String> unsatisfied = new ArrayList<String>();
            for (String permission : getDesiredPermissions()) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    unsatisfied.add(permission);
                }
            }
            requestPermissions(unsatisfied.toArray(new String[unsatisfied.size()]),
                    PERMISSIONS_REQUEST_ALL_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (hasPermissions(this, getRequiredPermissions())) {
            // setFlags replaces the saved intent's flags; together with the zero transition below,
            // the hand-back shows no animation.
            mPreviousActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(mPreviousActivityIntent);
        }
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * If a required permission is missing, starts newActivityClass in place of activity and
     * finishes activity.
     *
     * @return true if the permission activity was started.
     */
    protected static boolean startPermissionActivity(Activity activity, String[] requiredPermissions,
            Class<?> newActivityClass) {
        if (!hasPermissions(activity, requiredPermissions)) {
            Intent intent = new Intent(activity, newActivityClass);
            intent.putExtra(PREVIOUS_ACTIVITY_INTENT, activity.getIntent());
            activity.startActivity(intent);
            // The lacking activity is finished, so only the restarted copy remains once the
            // permissions are granted.
            activity.finish();
            return true;
        }
        return false;
    }

    private static boolean hasPermissions(Activity activity, String[] permissions) {
        // Before API 23, permissions are granted at install, so every check passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // An empty array passes.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
