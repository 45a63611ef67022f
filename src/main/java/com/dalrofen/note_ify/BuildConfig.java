package com.dalrofen.note_ify;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalrofen.note_ify";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 509069;
  public static final String VERSION_NAME = "5.9.69";
}
