/*
 * Static helpers for the legacy log records. Most of them forward straight to DeviceUtils. The two
 * version getters read this app's PackageInfo through one private lookup, which returns null when
 * the context is null or the package manager throws. In that case getVersionCode yields 0 and
 * getVersionName yields an empty string; getVersionName also yields an empty string when
 * versionName is unset.
 */
package com.galnotra.sdk.logger;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.NetworkInfo;

import com.galnotra.sdk.common.util.DeviceUtils;

/**
 * Device and app facts written into the legacy client log records. The device values come from
 * DeviceUtils; the app version is read from the package manager ("" and 0 when it can't be).
 */
public final class Info {
    /**
     * The class has only static members; the private constructor prevents instances.
     */
    private Info() {
    }

    public static String getAndroidId(Context context) {
        return DeviceUtils.getAndroidId(context);
    }

    public static String getCPUModel() {
        return DeviceUtils.getCPUModel();
    }

    public static String getDeviceBrand() {
        return DeviceUtils.getDeviceBrand();
    }

    public static String getDeviceCarrier(Context context) {
        return DeviceUtils.getDeviceCarrier(context);
    }

    public static String getDeviceId(Context context) {
        return DeviceUtils.getDeviceId(context);
    }

    public static String getDeviceModel() {
        return DeviceUtils.getDeviceModel();
    }

    public static String getDeviceType(Context context) {
        return DeviceUtils.getDeviceType(context);
    }

    public static String getGoogleAdId(Context context) {
        return DeviceUtils.getGoogleAdId(context);
    }

    public static String getIMSI(Context context) {
        return DeviceUtils.getIMSI(context);
    }

    public static String getLocalLanguage(Context context) {
        return DeviceUtils.getLocalLanguage(context);
    }

    public static String getMacAddress(Context context) {
        return DeviceUtils.getMacAddress(context);
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        return DeviceUtils.getNetworkInfo(context);
    }

    public static String getOSVersion() {
        return DeviceUtils.getOSVersion();
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // An app with versionCode 42 gets 42; a failed lookup gives 0.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // A PackageInfo whose versionName is null is also reported as an empty string.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // Flags 0 asks only for the basic PackageInfo, which is enough for both version
            // fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            // Any failure, including a package that can't be found, is treated as unknown.
            return null;
        }
    }
}
