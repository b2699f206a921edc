package org.cyvolor.shikiapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.cyvolor.shikiapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ShikiApp";
  public static final int VERSION_CODE = 36;
  public static final String VERSION_NAME = "alpha-0.6.0";
  public static final String BASE_URL = "https://shikimori.io";
  public static final String CLIENT_ID = "YOUR_CLIENT_ID";
  public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
  public static final String REDIRECT_URI = "app://login";
  public static final String URL_MIRROR = "https://shiki.one";
  public static final String USER_AGENT = "ShikiApp";
}
