/*
 * Callback with two outcomes for an appointment request: a WebServiceResult on success, or an
 * error description.
 */
package epic.mychart.android.library.appointments.Services;

import epic.mychart.android.library.customobjects.WebServiceResult;

public interface AppointmentCallback {
    void onSuccess(WebServiceResult salContent);

    void onError(String errorDescription);
}
