/*
 * Compile-time constants naming the package, a release non-debug build, version code 301 and
 * version name.
 */
package com.kk.yingyu100k;

public final class AppConfig {
  public static final String APPLICATION_ID = "com.kk.yingyu100k";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 301;
  public static final String VERSION_NAME = "1.4.16";
  public static final boolean DEBUG = false;
}
