package com.dormeria.app;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.dormeria.rosi";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "rosi";

  public static final int VERSION_CODE = 440063;

  public static final String VERSION_NAME = "3.26.0";

  public static final boolean DEBUG = false;
}
