package com.syrotro.tphone;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syrotro.tphone.UNIA89541A";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tphone";
  public static final int VERSION_CODE = 441;
  public static final String VERSION_NAME = "4.4.1";
}
