package com.garrero.luckyplay;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.garrero.luckyplay";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "goldenwinscasino";
  public static final int VERSION_CODE = 48;
  public static final String VERSION_NAME = "5.7.3";
}
