package com.sybebex.app.signin.sasdk;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {

    /**
     * Indicates whether the build is a debug build.
     */
    public static final boolean DEBUG = false;

    /**
     * The application id.
     */
    public static final java.lang.String APPLICATION_ID = "com.sybebex.app.signin.sasdk";

    /**
     * The build type.
     */
    public static final java.lang.String BUILD_TYPE = "release";

    /**
     * The build flavor.
     */
    public static final java.lang.String FLAVOR = "";

    /**
     * The version code.
     */
    public static final int VERSION_CODE = 111;

    /**
     * The version name.
     */
    public static final java.lang.String VERSION_NAME = "1.1.1";
}
