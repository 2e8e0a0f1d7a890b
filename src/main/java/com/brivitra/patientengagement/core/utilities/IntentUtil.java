/*
 * Builds and compares Android intents: VIEW intents from a URI string or a Uri, and MAIN launch
 * intents from a "package=...&class=..." query. The methods share no state, and blank or unusable
 * input gives null instead of an intent.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public final class IntentUtil {

    /**
     * Two nulls count as equal. Otherwise filterEquals compares action, data, type, class and
     * categories, and ignores extras.
     */
    public static boolean intentsEqual(Intent intent, Intent other) {
        if (intent == null && other == null) {
            return true;
        }
        if (intent == null || other == null) {
            return false;
        }
        return intent.filterEquals(other);
    }

    public static Intent createViewIntentFromString(String uriString) {
        // Null or blank text gives null.
        if (StringUtils.isBlank(uriString)) {
            return null;
        }
        return buildViewIntent(Uri.parse(uriString));
    }

    // Parses "package=...&class=..." and builds a launch intent for it.
    public static Intent createPackageIntent(Context context, String query) {
        Intent launchIntentForPackage;
        String className = "";
        String packageName = "";
        if (StringUtils.isNullOrEmpty(query)) {
            return null;
        }
        // A pair must contain exactly one '=', otherwise it is ignored. Keys match ignoring case,
        // values keep their case, and a repeated key keeps its last value:
        // "PACKAGE=a.b&class=a.b.Main" gives package "a.b" and class "a.b.Main".
        String[] split = query.split("&");
        for (String pair : split) {
            String[] split2 = pair.split("=");
            if (split2.length == 2) {
                if (StringUtils.toLowerCaseOrEmpty(split2[0]).equals("package")) {
                    packageName = split2[1];
                } else if (StringUtils.toLowerCaseOrEmpty(split2[0]).equals("class")) {
                    className = split2[1];
                }
            }
        }
        if (StringUtils.isNullOrEmpty(packageName)) {
            return null;
        }
        Intent intent = new Intent("android.intent.action.MAIN");
        // With a class name the intent is explicit and is returned without checking that the
        // component exists.
        if (!StringUtils.isNullOrEmpty(className)) {
            intent.setClassName(packageName, className);
            return intent;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return null;
        } else {
            launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(packageName);
        }
        return launchIntentForPackage;
    }

    public static Intent createViewIntent(Uri uri) {
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // The flags apply only to this method's intents, not to those from
        // createViewIntentFromString.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    private static Intent buildViewIntent(Uri uri) {
        return new Intent("android.intent.action.VIEW", uri);
    }

    public static Boolean isOnePlusKb2000() {
        // True only when both the manufacturer and the model match these constants, ignoring case.
        return Boolean.valueOf(Build.MANUFACTURER.equalsIgnoreCase("oneplus") && Build.MODEL.equalsIgnoreCase("kb2000"));
    }

    private IntentUtil() {
    }
}
