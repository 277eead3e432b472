/*
 * Constants that describe this SDK build: the debug flag, package and flavor names, the build
 * number, the API and SDK version strings, and the target platform.
 */
package com.galdarix.uhome.usdk.api;

/**
 * Holds only static final constants. Primitive and String constants are inlined into callers at
 * compile time, so a changed value reaches only code that is recompiled.
 */
public final class SdkBuildInfo {

    /**
     * 是否调试版本, false = release版本，true = debug版本
     */
    public static final boolean DEBUG = false;

    /**
     * 包名称
     */
    public static final String PACKAGE_NAME = "com.galdarix.uhome.usdk.api";

    /**
     * 构建flavor名称
     */
    public static final String BUILD_FLAVOR = "buildPhone";

    /**
     * 构建名称后缀
     */
    public static final String BUILD_SUFFIX = "";

    /**
     * 构建序号
     */
    public static final int BUILD_NUMBER = 540;

    /**
     * api版本
     */
    public static final String API_VERSION = "5.4.0";

    /**
     * 构建时间
     */
    public static final String BUILD_TIME = "20200709215550";

    /**
     * 版本号
     */
    public static final int VERSION_CODE = 1;

    /**
     * 目标平台
     */
    public static final String PLATFORM = "Phone";

    /**
     * sdk 版本
     */
    public static final String SDK_VERSION = "5.7.1";
}
