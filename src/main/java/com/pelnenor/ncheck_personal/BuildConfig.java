package com.pelnenor.ncheck_personal;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelnenor.digiface_personal";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "DigiFace";
  public static final int VERSION_CODE = 310511;
  public static final String VERSION_NAME = "4.7.12.211";
}
