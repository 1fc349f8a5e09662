package com.zennono.hula.im;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zennono.hula.im";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zennono";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
