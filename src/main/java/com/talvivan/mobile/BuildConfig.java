package com.talvivan.mobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.talvivan.mobile.saha724";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "saha724";
    public static final int VERSION_CODE = 314;
    public static final String VERSION_NAME = "314 saha724";
}
