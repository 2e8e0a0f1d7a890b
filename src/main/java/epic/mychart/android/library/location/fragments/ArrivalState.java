/*
 * Supplies the texts and visibility rules of the appointment-arrival permission screen, all
 * through the single PERMISSION_SETTING constant. The text getters resolve string resources
 * against the caller's Context. The status-dependent getters and every shouldShow predicate choose
 * their result from the current LocationPermissionStatus, and the always-permission pair also uses
 * showWarningImmediately. So the screen asks the same constant for its labels and for which cards
 * to show each time the status changes.
 */
package epic.mychart.android.library.location.fragments;

import android.content.Context;
import android.os.Build;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.LocationUtil.LocationPermissionStatus;

/**
 * A stage of appointment arrival setup: the texts of the permission screen, and which location
 * views it shows for the current location permission status.
 */
enum ArrivalState {
    PERMISSION_SETTING;

    String getTitle(Context context) {
        return context.getString(R.string.wp_arrival_permissions_title);
    }

    String getInstructionsText(Context context) {
        return context.getString(R.string.wp_arrival_permissions_instructions);
    }

    String getBluetoothText(Context context) {
        return context.getString(R.string.wp_arrival_permissions_bluetooth);
    }

    String getBluetoothContentDescription(Context context) {
        // The content description is the same string as the visible text, so a screen reader
        // announces the Bluetooth card exactly as it is printed.
        return getBluetoothText(context);
    }

    String getTurnOnBluetoothButtonText(Context context) {
        return context.getString(R.string.wp_arrival_permissions_bluetooth_turn_on);
    }

    String getBluetoothConfirmationText(Context context) {
        return context.getString(R.string.wp_arrival_permissions_bluetooth_confirmation);
    }

    String getBluetoothLearnMoreText(Context context) {
        return context.getString(R.string.wp_arrival_permissions_bluetooth_learn_more);
    }

    String getExactAlarmText(Context context) {
        return context.getString(R.string.wp_arrival_permissions_exact_alarm);
    }

    String getTurnOnExactAlarmButtonText(Context context) {
        return context.getString(R.string.wp_arrival_permissions_exact_alarm_turn_on);
    }

    String getExactAlarmConfirmationText(Context context) {
        return context.getString(R.string.wp_arrival_permissions_exact_alarm_confirmation);
    }

    String getExactAlarmLearnMoreText(Context context) {
        return context.getString(R.string.wp_arrival_permissions_exact_alarm_learn_more);
    }

    String getLocationText(Context context) {
        return context.getString(R.string.wp_arrival_permissions_location);
    }

    String getLocationLearnMoreText(Context context) {
        return context.getString(R.string.wp_arrival_permissions_location_learn_more);
    }

    String getAlwaysPermissionInstructionText(Context context) {
        return context.getString(R.string.wp_arrival_permissions_always_instruction);
    }

    /**
     * A missing background permission asks for "Allow all the time"; any other missing permission
     * asks for location access in general.
     */
    String getAlwaysPermissionWarningMessage(Context context, LocationPermissionStatus status) {
        // MISSING_MULTIPLE_LOCATION_PERMISSIONS also falls to the general location warning here,
        // even though isMissingBackground counts it as a background case. Only the exact
        // background-only status gets the always warning.
        return context.getString(status == LocationPermissionStatus.MISSING_BACKGROUND_LOCATION_PERMISSION
                ? R.string.wp_arrival_permissions_always_warning
                : R.string.wp_arrival_permissions_location_warning);
    }

    String getLocationConfirmationText(Context context) {
        return context.getString(R.string.wp_arrival_permissions_location_confirmation);
    }

    String getPreciseConfirmationText(Context context) {
        return context.getString(R.string.wp_arrival_permissions_precise_confirmation);
    }

    String getLocationWarningText(Context context) {
        return context.getString(R.string.wp_arrival_permissions_location_warning);
    }

    String getPreciseWarningText(Context context) {
        return context.getString(R.string.wp_arrival_permissions_precise_warning);
    }

    String getTurnOnLocationButtonText(Context context, LocationPermissionStatus status) {
        // Only a disabled location service is labelled "turn on location services". Every other
        // missing status, including missing precise or background permission, gets the "allow"
        // label.
        return context.getString(status == LocationPermissionStatus.MISSING_LOCATION_SERVICE
                ? R.string.wp_arrival_permissions_location_services_turn_on
                : R.string.wp_arrival_permissions_location_allow);
    }

    String getLearnMoreButtonText(Context context) {
        return context.getString(R.string.wp_arrival_permissions_learn_more);
    }

    String getEnableButtonText(Context context) {
        return context.getString(R.string.wp_arrival_permissions_enable);
    }

    /**
     * With all three prerequisite bits (0x7) the button reads as its text; otherwise it says it
     * is unavailable until the cards above are set up.
     */
    String getEnableButtonContentDescription(Context context, int enabledFlags) {
        // The test is exact equality, not a mask check. For example, 0x3 and 0xF both take the
        // unavailable branch, and that branch formats the button text into the unavailable string.
        return enabledFlags == 0x7
                ? getEnableButtonText(context)
                : context.getString(R.string.wp_arrival_permissions_enable_unavailable, getEnableButtonText(context));
    }

    String getDeclineButtonText(Context context) {
        return context.getString(R.string.wp_arrival_permissions_decline);
    }

    /**
     * Before the user has been warned, a missing background permission gets the instruction;
     * once warned, it gets the warning instead.
     */
    boolean shouldShowAlwaysPermissionInstruction(boolean showWarningImmediately, LocationPermissionStatus status) {
        // Example: status MISSING_MULTIPLE_LOCATION_PERMISSIONS with showWarningImmediately false
        // shows the instruction and hides the warning. With the flag true, the two swap, so
        // exactly one of the pair shows for a background status.
        return !showWarningImmediately && isMissingBackground(status);
    }

    boolean shouldShowAlwaysPermissionWarning(boolean showWarningImmediately, LocationPermissionStatus status) {
        return showWarningImmediately && isMissingBackground(status);
    }

    boolean shouldShowLocationConfirmation(Context context, boolean showWarningImmediately, LocationPermissionStatus status) {
        // Missing only precise permission still counts as location granted, so this confirmation
        // shows alongside the precise warning rather than the location warning.
        return status == LocationPermissionStatus.ALL_PREREQUISITE_MET
                || status == LocationPermissionStatus.MISSING_PRECISE_LOCATION_PERMISSION;
    }

    /**
     * Precise location is its own choice from Android 12 (API 31) on.
     */
    boolean shouldShowPreciseConfirmation(Context context, boolean showWarningImmediately, LocationPermissionStatus status) {
        // Below API 31, ALL_PREREQUISITE_MET shows only the location confirmation.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && status == LocationPermissionStatus.ALL_PREREQUISITE_MET;
    }

    boolean shouldShowLocationWarning(Context context, boolean showWarningImmediately, LocationPermissionStatus status) {
        // These two statuses are the only ones that get the general location warning.
        // Background-only and multiple-missing statuses are covered by the always-permission
        // instruction or warning instead.
        return status == LocationPermissionStatus.MISSING_GENERAL_LOCATION_PERMISSION
                || status == LocationPermissionStatus.MISSING_LOCATION_SERVICE;
    }

    boolean shouldShowPreciseWarning(Context context, boolean showWarningImmediately, LocationPermissionStatus status) {
        // Pairs with shouldShowLocationConfirmation: MISSING_PRECISE_LOCATION_PERMISSION shows the
        // location confirmation plus this warning.
        return status == LocationPermissionStatus.MISSING_PRECISE_LOCATION_PERMISSION;
    }

    boolean shouldShowTurnOnLocationButton(LocationPermissionStatus status) {
        // The button stays visible for every status short of ALL_PREREQUISITE_MET, including a
        // missing precise permission.
        return status != LocationPermissionStatus.ALL_PREREQUISITE_MET;
    }

    private static boolean isMissingBackground(LocationPermissionStatus status) {
        // Multiple missing permissions are treated as including the background one.
        return status == LocationPermissionStatus.MISSING_MULTIPLE_LOCATION_PERMISSIONS
                || status == LocationPermissionStatus.MISSING_BACKGROUND_LOCATION_PERMISSION;
    }
}
