/*
 * Resolves SDK resources by name at run time against the host app's package, so the SDK needs no
 * compiled R ids; getIdentifier is getResource with the prefix added.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;

/**
 * Looks the SDK's resources up by name in the host's package: getIdentifier adds the SDK prefix
 * "com_lenovo_lsf_", getResource takes the name as given. Both give 0 when there is none.
 */
public class ResourceProxy {
    private static final String PREFIX = "com_lenovo_lsf_";

    public static int getIdentifier(Context context, String type, String name) {
        // For example, name "ok" is looked up as com_lenovo_lsf_ok.
        return getResource(context, type, PREFIX + name);
    }

    public static int getResource(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private ResourceProxy() {
    }
}
