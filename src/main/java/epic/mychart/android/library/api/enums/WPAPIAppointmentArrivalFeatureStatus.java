package epic.mychart.android.library.api.enums;

/**
 * The state of the appointment arrival feature on this device, as the library reports it: named
 * as LocationUtil.ArrivalFeatureStatus, whose values are matched by name.
 */
public enum WPAPIAppointmentArrivalFeatureStatus {
    FEATURE_UNKNOWN,
    FEATURE_NOT_SETUP,
    FEATURE_DECLINED,
    FEATURE_USER_DISABLED,
    FEATURE_ENABLED
}
