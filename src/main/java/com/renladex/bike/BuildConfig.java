package com.renladex.bike;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renladex.bike";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cn";
  public static final int VERSION_CODE = 52;
  public static final String VERSION_NAME = "2.25.0";
  public static final boolean isTestUrl = false;
}
