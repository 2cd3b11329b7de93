package com.hr1288.android;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
