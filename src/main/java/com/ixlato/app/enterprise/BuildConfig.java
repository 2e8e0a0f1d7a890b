package com.ixlato.app.enterprise;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.advocate.myadvocate";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "livewellProd-prod";
  public static final int VERSION_CODE = 74129;
  public static final String VERSION_NAME = "9.21.0.10128";
  public static final String API_VERSION = "api";
  public static final String EONE_VERSION = "9.21.0";
  public static final String FCM_KEY = "YOUR_FCM_KEY";
  public static final String BASE_URL = "https://api.example";
  public static final String GIT_SHA = "7cd412a8d";
  public static final String API_KEY = "YOUR_API_KEY";
  public static final String MY_CHART_SAML_AUTH_URL = "https://portal.example/chart/Authentication/Saml/Login?idp=Aria&mobile=true";
  public static final String MYCHART_UNAUTH_DEST = "mychart/dashboard";
  public static final boolean IS_MYCHART_CUSTOMER = Boolean.parseBoolean("true");
  public static final String ADOBE_ANALYTICS_APP_SETTINGS_ID = "null";
  public static final String API_ENVIRONMENTS = "[]";
  public static final boolean ENABLE_ADOBE_ANALYTICS = Boolean.parseBoolean("false");
  public static final boolean ENABLE_GEMINI_ANALYTICS = Boolean.parseBoolean("false");
  public static final boolean REPORT_CRASHES = Boolean.parseBoolean("true");
  public static final boolean RELEASE_BUILD = Boolean.parseBoolean("true");
  public static final boolean USE_DESERIALIZATION_FALLBACKS = Boolean.parseBoolean("false");
  public static final boolean ENABLE_FIREBASE_ANALYTICS = Boolean.parseBoolean("false");
  public static final String EPIC_ENVIRONMENT = "prod";
  public static final String INTERNAL_CLIENT_NAME = "livewell";
  public static final boolean SEND_DEBUG_ANALYTICS = Boolean.parseBoolean("false");
}
