package com.brivitra.patientengagement.core.utilities;

import android.util.Log;

import androidx.annotation.NonNull;

/**
 * Logs programming errors of the SDK (unsupported calls, failed assertions) without stopping the
 * app.
 */
public final class ErrorUtil {

    private static final String TAG = "ErrorUtil";

    private ErrorUtil() {}

    /**
     * Logs that a method was called on an object that does not support it, with the caller.
     */
    public static void reportUnsupportedCall() {
        Log.w(TAG, "Unsupported call:\n" + getCurrentStackTrace());
    }

    /**
     * Logs that code reached a state it assumes can't happen, with the caller.
     */
    public static void assertionFailure() {
        Log.e(TAG, "Assertion failed:\n" + getCurrentStackTrace());
    }

    /**
     * Logs an error at the caller.
     */
    public static void logError() {
        Log.e(TAG, "Error:\n" + getCurrentStackTrace());
    }

    /**
     * @return the stack of the calling thread, without this class's own frames
     */
    @NonNull
    public static String getCurrentStackTrace() {
        StringBuilder builder = new StringBuilder();
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            if (element.getClassName().equals(Thread.class.getName())
                    || element.getClassName().equals(ErrorUtil.class.getName())) {
                continue;
            }
            builder.append("    at ").append(element).append('\n');
        }
        return builder.toString();
    }
}
