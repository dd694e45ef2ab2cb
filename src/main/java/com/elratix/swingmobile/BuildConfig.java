package com.elratix.swingmobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean IS_DEBUG = false;
  public static final boolean IS_RELEASE = true;
  public static final String FLAVOR_solution = "Weavy";
  public static final String FLAVOR_version = "v5";
  public static final String APPLICATION_ID = "com.divalto.mobile.weavy.v5";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "v5Weavy";
  public static final int VERSION_CODE = 2724;
  public static final String VERSION_NAME = "6.1.0.0";
}
