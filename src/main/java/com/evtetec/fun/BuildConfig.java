package com.evtetec.fun;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evtetec.microcontent_goo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 345;
  public static final String VERSION_NAME = "2.1.0";
  // Fields from build type: release
  public static final boolean SENDCRASHREPORTS = true;
  public static final int MAXIMUM_AD_PLAYBACK_COUNT = -1;
  public static final boolean UAPUSH = true;
  public static final int ADS_TRIGGER = 60000;
  public static final boolean isQABuild = false;
}
