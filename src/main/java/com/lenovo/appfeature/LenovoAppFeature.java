/*
 * Holds one project-name constant; the private constructor prevents instances.
 */
package com.lenovo.appfeature;

public final class LenovoAppFeature {

    private LenovoAppFeature() {
    }

    public static final String mProject = "generic";
}
