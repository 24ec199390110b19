package com.galnotra.sdk.adkit;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.galnotra.sdk.adkit";
  public static final String BUILD_TYPE = "release";
  public static final String AD_SDK_VERSION = "0.2.2";
}
