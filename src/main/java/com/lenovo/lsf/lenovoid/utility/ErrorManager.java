/*
 * Keeps the most recent error code and message for the process in one shared instance, so one part
 * of the app can record a failure and another can read it back later. Errors arrive either as a
 * ready code and message pair or as a server code that is turned into a localized string from the
 * app's resources. The instance methods lock on the instance. getInstance and clean lock on the
 * class, so after clean the next getInstance builds a fresh object with no stored error, while
 * callers still holding the old reference keep its values.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.content.res.Resources;

public class ErrorManager {
    private static final String TAG = "ErrorManager";

    /**
     * Created lazily by getInstance and set back to null by clean.
     */
    private static ErrorManager instance = null;
    /**
     * Stays null until addError or getErrorString stores a value.
     */
    private String error_code;
    private String error_message;

    public static synchronized ErrorManager getInstance() {

        if (instance == null) {
            instance = new ErrorManager();
        }
        return instance;
    }

    /**
     * Takes the same class lock as the static synchronized getInstance, so a reset cannot
     * interleave with creation of the instance.
     */
    public void clean(Context context) {
        synchronized (ErrorManager.class) {
            instance = null;
        }
    }

    /**
     * Logs both values first, then stores them only when neither is null, so addError("101", null)
     * is logged but leaves the previous pair unchanged.
     */
    public synchronized void addError(String error_code, String error_message) {
        LogUtil.d(TAG, "Error code = " + error_code + ";Error message = "
                + error_message);
        if (error_code != null && error_message != null) {
            this.error_code = error_code;
            this.error_message = error_message;
        }
    }

    public synchronized String getErrorCode() {
        return this.error_code;
    }

    public synchronized String getErrorMessage() {
        return this.error_message;
    }

    /**
     * If reading the package name or resources throws, the method returns before changing any
     * state. Otherwise the code is stored before the message is looked up, and error_code must not
     * be null because each branch calls equalsIgnoreCase on it.
     */
    public synchronized void addError(String error_code, Context context) {
        String package_name;
        Resources resource;
        try {
            package_name = context.getPackageName();
            resource = context.getResources();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        this.error_code = error_code;

        int error_id;

        // Map the server error code to its message resource
        if (error_code.equalsIgnoreCase("-1")) {
            error_id = resource.getIdentifier(
                    "com_lenovo_lsf_psauthen_error1", "string",
                    package_name);
        } else if (error_code.equalsIgnoreCase("120")) {

            // Codes 120, 204 and 999 resolve a short resource name through ResourceProxy. The
            // other branches look up the full prefixed name in the calling package.
            error_id = ResourceProxy.getIdentifier(context, "string",
                    "tgt_error");
        } else if (error_code.equalsIgnoreCase("100")
                || error_code.equalsIgnoreCase("103")
                || error_code
                .equalsIgnoreCase("135")) {
            // Codes 100, 103 and 135 share one message.
            error_id = resource.getIdentifier(
                    "com_lenovo_lsf_psauthen_error3", "string",
                    package_name);
        } else if (error_code.equalsIgnoreCase("101")) {
            error_id = resource.getIdentifier(
                    "com_lenovo_lsf_psauthen_error4", "string",
                    package_name);
        } else if (error_code.equalsIgnoreCase("105")) {

            error_id = resource.getIdentifier(
                    "com_lenovo_lsf_psauthen_error5", "string", package_name);
        } else if (error_code.equalsIgnoreCase("111")) {
            error_id = resource.getIdentifier(
                    "com_lenovo_lsf_psauthen_error6", "string",
                    package_name);
        } else if (error_code.equalsIgnoreCase("151")) {
            error_id = resource.getIdentifier(
                    "com_lenovo_lsf_psauthen_error7", "string",
                    package_name);
        } else if (error_code.equalsIgnoreCase("200")) {
            error_id = resource.getIdentifier(
                    "com_lenovo_lsf_psauthen_error8", "string",
                    package_name);
        } else if (error_code.equalsIgnoreCase("202")) {

            error_id = resource.getIdentifier(
                    "com_lenovo_lsf_psauthen_error2", "string",
                    package_name);
        } else if (error_code.equalsIgnoreCase("204")) {
            error_id = ResourceProxy.getIdentifier(context, "string",
                    "psauthen_error10");

        } else if (error_code.equalsIgnoreCase("999")) {
            error_id = ResourceProxy.getIdentifier(context, "string",
                    "psauthen_text20");
        } else {
            // Any code not matched above gets the same resource as 200. For example, "300" yields
            // the error8 string.
            error_id = resource.getIdentifier(
                    "com_lenovo_lsf_psauthen_error8", "string",
                    package_name);
        }
        // getIdentifier returns 0 when no resource matches, so a missing string becomes the
        // literal "unknown error" rather than an exception from getString.
        if (error_id != 0) {
            this.error_message = resource.getString(error_id);
        } else {
            this.error_message = "unknown error";
        }
    }

    /**
     * Uses the same code-to-message mapping as addError(String, Context), with an extra branch for
     * 121. Every branch resolves through ResourceProxy and passes the id straight to getString.
     * Both the text and the code are stored, and the text is returned.
     */
    public synchronized String getErrorString(Context context, String error_code) {
        String text;
        Resources res = context.getResources();
        // Map the server error code to its message resource
        if (error_code.equalsIgnoreCase("-1")) {
            text = res.getString(ResourceProxy.getIdentifier(context, "string",
                    "psauthen_error1"));
        } else if (error_code.equalsIgnoreCase("120")) {
            text = res.getString(ResourceProxy.getIdentifier(context, "string",
                    "tgt_error"));
        } else if (error_code.equalsIgnoreCase("100")
                || error_code.equalsIgnoreCase("103")
                || error_code
                .equalsIgnoreCase("135")) {
            text = res.getString(ResourceProxy.getIdentifier(context, "string",
                    "psauthen_error3"));
        } else if (error_code.equalsIgnoreCase("101")) {
            text = res.getString(ResourceProxy.getIdentifier(context, "string",
                    "psauthen_error4"));
        } else if (error_code.equalsIgnoreCase("105")) {
            text = res.getString(ResourceProxy.getIdentifier(context, "string",
                    "psauthen_error5"));
        } else if (error_code.equalsIgnoreCase("111")) {
            text = res.getString(ResourceProxy.getIdentifier(context, "string",
                    "psauthen_error6"));
        } else if (error_code.equalsIgnoreCase("121")) {
            text = res.getString(ResourceProxy.getIdentifier(context, "string",
                    "lenovouser_login_error13"));
        } else if (error_code.equalsIgnoreCase("151")) {
            text = res.getString(ResourceProxy.getIdentifier(context, "string",
                    "psauthen_error7"));
        } else if (error_code.equalsIgnoreCase("200")) {
            text = res.getString(ResourceProxy.getIdentifier(context, "string",
                    "psauthen_error8"));
        } else if (error_code.equalsIgnoreCase("202")) {
            text = res.getString(ResourceProxy.getIdentifier(context, "string",
                    "psauthen_error2"));
        } else if (error_code.equalsIgnoreCase("204")) {
            text = res.getString(ResourceProxy.getIdentifier(context, "string",
                    "psauthen_error10"));
        } else if (error_code.equalsIgnoreCase("999")) {
            text = res.getString(ResourceProxy.getIdentifier(context, "string",
                    "psauthen_text20"));
        } else {
            // Unmatched codes fall back to the same message as 200.
            text = res.getString(ResourceProxy.getIdentifier(context, "string",
                    "psauthen_error8"));
        }
        // Both fields are written only after getString succeeds, so a failed lookup leaves the
        // previous pair in place.
        this.error_message = text;
        this.error_code = error_code;
        return text;
    }

    /**
     * Private, so the only way to get an instance is through getInstance.
     */
    private ErrorManager() {
    }
}
