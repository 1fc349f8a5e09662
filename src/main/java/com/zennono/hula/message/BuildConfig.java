package com.zennono.hula.message;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.zennono.hula.message";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zennono";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
