package com.velridex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
