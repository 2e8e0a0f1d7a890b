package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public final class IntentUtil {

    /**
     * Two nulls count as equal. filterEquals compares action, data, type, class and categories,
     * but not extras.
     */
    public static boolean intentsEqual(Intent intent, Intent intent2) {
        if (intent == null && intent2 == null) {
            return true;
        }
        if (intent == null || intent2 == null) {
            return false;
        }
        return intent.filterEquals(intent2);
    }

    public static Intent createViewIntentFromString(String str) {
        if (StringUtils.isBlank(str)) {
            return null;
        }
        return buildViewIntent(Uri.parse(str));
    }

    // Parses "package=...&class=..." and builds a launch intent for it.
    public static Intent createPackageIntent(Context context, String str) {
        Intent launchIntentForPackage;
        String str2 = "";
        String str3 = "";
        if (StringUtils.isNullOrEmpty(str)) {
            return null;
        }
        // Pairs without exactly one "=" are ignored; if a key repeats, the last value wins.
        String[] split = str.split("&");
        for (String pair : split) {
            String[] split2 = pair.split("=");
            if (split2.length == 2) {
                if (StringUtils.toLowerCaseOrEmpty(split2[0]).equals("package")) {
                    str3 = split2[1];
                } else if (StringUtils.toLowerCaseOrEmpty(split2[0]).equals("class")) {
                    str2 = split2[1];
                }
            }
        }
        if (StringUtils.isNullOrEmpty(str3)) {
            return null;
        }
        Intent intent = new Intent("android.intent.action.MAIN");
        if (!StringUtils.isNullOrEmpty(str2)) {
            intent.setClassName(str3, str2);
            return intent;
        } else if (Build.VERSION.SDK_INT >= 30) {
            return null;
        } else {
            launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(str3);
        }
        return launchIntentForPackage;
    }

    public static Intent createViewIntent(Uri uri) {
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // Flag value as used by the platform; it applies only to this method's intents, not to
        // those from createViewIntentFromString.
        intent.setFlags(268435459);
        return intent;
    }

    private static Intent buildViewIntent(Uri uri) {
        return new Intent("android.intent.action.VIEW", uri);
    }

    public static Boolean isOnePlusKb2000() {
        return Boolean.valueOf(Build.MANUFACTURER.equalsIgnoreCase("oneplus") && Build.MODEL.equalsIgnoreCase("kb2000"));
    }

    private IntentUtil() {
    }
}
