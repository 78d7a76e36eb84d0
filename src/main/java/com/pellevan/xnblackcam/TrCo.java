/*
 * Holds fixed build values: application id, build type, flavor, version code and name, and a debug
 * flag set to false.
 */
package com.pellevan.xnblackcam;

public final class TrCo {
  public static final String APPLICATION_ID = "mega.app.bandacam";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pro";
  public static final int VERSION_CODE = 46;
  public static final String VERSION_NAME = "1.46";
  public static final boolean DEBUG = false;
}
