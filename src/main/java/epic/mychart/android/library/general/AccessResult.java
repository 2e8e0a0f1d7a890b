package epic.mychart.android.library.general;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;

/**
 * Whether a person may open a library feature, as the route table and feature gates decide it.
 * FEATURE_SETTING_DISABLED and MISSING_APP_PERMISSION mean the feature is there but the user must
 * still turn it on or grant a permission.
 */
public enum AccessResult {
    ACCESS_ALLOWED(WPAPIAccessResult.ACCESS_ALLOWED),
    NOT_AUTHENTICATED(WPAPIAccessResult.NOT_AUTHENTICATED),
    MISSING_SECURITY(WPAPIAccessResult.MISSING_SECURITY),
    MISSING_SERVER_UPDATE(WPAPIAccessResult.MISSING_SERVER_UPDATE),
    FEATURE_SETTING_DISABLED(WPAPIAccessResult.UNKNOWN_ERROR),
    MISSING_APP_PERMISSION(WPAPIAccessResult.UNKNOWN_ERROR),
    UNKNOWN_ERROR(WPAPIAccessResult.UNKNOWN_ERROR);

    private final WPAPIAccessResult apiValue;

    AccessResult(WPAPIAccessResult apiValue) {
        this.apiValue = apiValue;
    }

    /** @return the value the public API reports for this result. */
    public WPAPIAccessResult apiValue() {
        return apiValue;
    }

    /** @return the value the portal SDK's components get for this result. */
    public ComponentAccessResult componentValue() {
        return ComponentAccessResult.valueOf(apiValue.name());
    }
}
