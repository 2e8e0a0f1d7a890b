package epic.mychart.android.library.location.services;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import epic.mychart.android.library.location.models.ArrivalEvent;

/**
 * The service that reports appointment arrival events to the organization for auditing
 * (see {@link ArrivalAuditServiceLocator}).
 */
public interface ArrivalAuditService {

    /**
     * @return the request that sends the events to the AuditArrivalEvent endpoint
     */
    IWebService buildAuditArrivalEventRequest(UserContext userContext, ArrivalEvent[] arrivalEvents);

    /** The endpoint's answer; nothing in it is read. */
    class AuditArrivalEventResponse {
    }
}
