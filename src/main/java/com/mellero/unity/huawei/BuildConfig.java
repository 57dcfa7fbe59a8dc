package com.mellero.unity.huawei;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.mellero.unity.huawei";
  public static final String BUILD_TYPE = "debug";
}
