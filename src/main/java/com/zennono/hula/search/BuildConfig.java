package com.zennono.hula.search;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zennono.hula.search";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zennono";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
