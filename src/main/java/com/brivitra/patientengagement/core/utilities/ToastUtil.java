/*
 * Every builder funnels into one of the two makeText overloads, which pass the context, the text
 * or string resource, and the duration straight to the platform's Toast.makeText. The error and
 * success variants add no styling of their own. Only showToast calls show.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * Makes the SDK's toasts. Each make method returns the toast for the caller to show; the show
 * methods show it at once.
 */
public final class ToastUtil {

    /**
     * Private, so this class of static helpers can't be instantiated.
     */
    private ToastUtil() {}

    @NonNull
    public static Toast makeText(@NonNull Context context, CharSequence text, int duration) {
        // The duration passes through unchanged, normally Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        return Toast.makeText(context, text, duration);
    }

    @NonNull
    public static Toast makeText(@NonNull Context context, @StringRes int resId, int duration) {
        // The platform resolves the resource id to its string when the toast is made.
        return Toast.makeText(context, resId, duration);
    }

    @NonNull
    public static Toast makeTextRes(@NonNull Context context, @StringRes int resId, int duration) {
        return makeText(context, resId, duration);
    }

    @NonNull
    public static Toast makeToast(@NonNull Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }

    @NonNull
    public static Toast makeToast(@NonNull Context context, @StringRes int resId, int duration) {
        return makeText(context, resId, duration);
    }

    @NonNull
    public static Toast createToast(@NonNull Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }

    /** A toast telling of a failure. */
    @NonNull
    public static Toast makeErrorText(@NonNull Context context, @StringRes int resId, int duration) {
        return makeText(context, resId, duration);
    }

    /** The generic "something went wrong" toast. */
    @NonNull
    public static Toast createErrorToast(@NonNull Context context, int duration) {
        // Always uses the SDK's generic error string, so callers choose only the duration.
        return makeText(context, com.brivitra.patientengagement.core.R.string.wp_generic_error_toast, duration);
    }

    /** A toast telling of a success. */
    @NonNull
    public static Toast makeSuccessText(@NonNull Context context, @StringRes int resId, int duration) {
        return makeText(context, resId, duration);
    }

    public static void showToast(@NonNull Context context, CharSequence text, int duration) {
        // Made and shown at once; the toast isn't returned, so the caller can't cancel it later.
        makeText(context, text, duration).show();
    }
}
