package com.hg.englishcorner;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.hg.englishcorner";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "channel_91";
  public static final int VERSION_CODE = 10012;
  public static final String VERSION_NAME = "1.0.12";
  public static final boolean Feature_Message = false;
  public static final String ENV_TYPE = "online";
}
