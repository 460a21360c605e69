package com.syromex.xweitv;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
