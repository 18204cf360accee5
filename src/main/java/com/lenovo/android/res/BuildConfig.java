package com.lenovo.android.res;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
