package com.velmenia.utracker;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velmenia.utracker";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "goal";
  public static final int VERSION_CODE = 38;
  public static final String VERSION_NAME = "1.2.3";
  public static final boolean SHOW_ACHIEVEMENT = true;
  public static final String UPDATE_VERSION_URL = System.getProperty("utracker.update_version_url", "http://s1.apphost.example/gamecenter/public/index.php/version");
}
