// The appointment requests the future appointment list carries, and how many there are.
package epic.mychart.android.library.appointments.Services;

import java.util.ArrayList;
import java.util.List;

public class AppointmentRequestsResponse {

    private final List appointmentRequests = new ArrayList();

    public AppointmentRequestsResponse(AppointmentListResponse listResponse) {
        if (listResponse != null) {
            appointmentRequests.addAll(listResponse.getAppointmentRequests());
        }
    }

    public List getAppointmentRequests() {
        return appointmentRequests;
    }

    public int getRequestCount() {
        return appointmentRequests.size();
    }
}
