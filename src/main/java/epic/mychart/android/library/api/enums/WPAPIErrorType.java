package epic.mychart.android.library.api.enums;

/**
 * The kind of failure a WPAPIError reports.
 */
public enum WPAPIErrorType {
    GENERIC_FAILURE,
    MISSING_SECURITY,
    MISSING_SERVER_UPDATE,
    NOT_AUTHENTICATED
}
