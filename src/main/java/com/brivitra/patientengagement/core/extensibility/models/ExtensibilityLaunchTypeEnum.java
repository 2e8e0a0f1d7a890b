package com.brivitra.patientengagement.core.extensibility.models;

/**
 * How an extensible link opens: in the app's web view, in the browser, as another app, or not at
 * all (unknown).
 */
public enum ExtensibilityLaunchTypeEnum {
    UNKNOWN,
    WEB_INTERNAL,
    WEB_EXTERNAL,
    APP_EXTERNAL
}
