package com.elvivo.xxyneg;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.elvivo.xxyneg";
  public static final String BUILD_TYPE = "release";
  // Fields from default config.
  public static final String VERSION_NAME = "1.12.7901";
  public static final int VERSION_CODE = 838;
}
