package com.tordero.LBUnityAndroidPluginModule;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.tordero.LBUnityAndroidPluginModule";
  public static final String BUILD_TYPE = "debug";
}
