package com.galnotra.sdk.check.lib.common;

/**
 * JNI entry of the native "check" library (emulator and root checks).
 */
public class NDKUtil {
    /** The native risk score; call it only after the library has loaded. */
    public static native int CK();
}
