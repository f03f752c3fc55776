package com.jaldera.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jaldera.app";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.9";
  public static final int VERSION_CODE = 24;
  public static final String buildTime = new java.text.SimpleDateFormat("yyMMdd-HHmm").format(new java.util.Date(1668413692408L));
}
