// An alert the app makes itself with a ready message: that the user's proxy access to a patient expires soon.
package epic.mychart.android.library.alerts.models;

import android.content.Context;

import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.api.alerts.IWPProxyAccessExpirationAlert;

public class GenericAlert extends Alert implements IWPProxyAccessExpirationAlert {
    private final String message;

    /** @param patientIndex the patient the alert is about */
    public GenericAlert(int patientIndex, String message) {
        super(AlertType.PROXY_ACCESS_EXPIRATION, 1, patientIndex);
        this.message = message;
    }

    @Override
    public String getDisplayString(Context context) {
        return message;
    }
}
