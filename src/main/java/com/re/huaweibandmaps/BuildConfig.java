package com.re.huaweibandmaps;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.re.huaweibandmaps";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 100000804;
  public static final String VERSION_NAME = "Beta 8.0.4";
}
