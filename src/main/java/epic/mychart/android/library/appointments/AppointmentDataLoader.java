// Loads a patient's future appointments and hands the appointment requests they carry to a listener.
package epic.mychart.android.library.appointments;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import epic.mychart.android.library.appointments.Services.AppointmentListResponse;
import epic.mychart.android.library.appointments.Services.AppointmentRequestsResponse;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.WebServiceResult;

import java.util.List;

/**
 * Used as a chain: getInstance, then withContext and withListener, then run. Each setter returns
 * the same loader.
 */
public final class AppointmentDataLoader {

    private PatientContext patientContext;
    private OnWebServiceCompleteListener listener;

    private AppointmentDataLoader() {
    }

    /**
     * Each call makes a new loader, so settings from one load never carry into another.
     */
    public static AppointmentDataLoader getInstance() {
        return new AppointmentDataLoader();
    }

    public AppointmentDataLoader withContext(PatientContext patientContext) {
        this.patientContext = patientContext;
        return this;
    }

    public AppointmentDataLoader withListener(OnWebServiceCompleteListener listener) {
        this.listener = listener;
        return this;
    }

    /** Starts the load; the listener gets the appointment requests, or null when the request fails. */
    @SuppressWarnings("unchecked")
    public void run() {
        // Without a patient context, run does nothing and the listener is never called.
        if (patientContext == null) {
            return;
        }
        AppointmentService.loadFutureAppointmentList(new AppointmentService.FutureAppointmentsListener() {
            @Override
            public void onSuccess(AppointmentListResponse appointmentListResponse, List additionalItems) {
                // The listener field is read when the response arrives, so it may be null or
                // replaced by then. A null listener just drops the result.
                if (listener != null) {
                    // Only the appointment list feeds the requests response; additionalItems is
                    // not used.
                    listener.onWebServiceComplete(new AppointmentRequestsResponse(appointmentListResponse));
                }
            }

            @Override
            public void onFailure(WebServiceResult error) {
                if (listener != null) {
                    // Failure details are not passed on; the listener only sees null.
                    listener.onWebServiceComplete(null);
                }
            }
        });
    }
}
