/*
 * Process-wide static holder: getSdkVersion returns 0.0.0 until setSdkVersion runs, and each later
 * call replaces it for every caller.
 */
package com.welrador.zinny.common;

/**
 * Holds the SDK version that every server request carries.
 */
public final class SdkManager {

    private static String sdkVersion = "0.0.0";

    private SdkManager() {
    }

    public static void setSdkVersion(String version) {
        sdkVersion = version;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }
}
