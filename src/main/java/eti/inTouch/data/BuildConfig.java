package eti.inTouch.data;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "eti.inTouch";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "01.08.2023";
  public static final int VERSION_CODE = 18;
  public static final boolean USE_LOG = false;
}
