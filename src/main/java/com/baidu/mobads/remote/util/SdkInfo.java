package com.baidu.mobads.remote.util;

/**
 * Version of the ad component, sent as v=android_VERSION.
 */
public class SdkInfo {
    public static final String VERSION = "1.0";
    /**
     * Both are compile-time constants, so callers get the value inlined.
     */
    public static final String wrapperVersion = VERSION;
    public static final String WRAPPER_DEFAULT = "android";
}
