// Web services of the hospital stay's schedule: the stay's events and each kind of event's details, JSON posts to
// <Interconnect>_2019/{PatientIndex}/HappeningSoon/..., sent with the user's token and headers.
package com.brivitra.patientengagement.happeningsoon;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientAppointmentEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientEventsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientSurgeryEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientTaskEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientUserEventDetailsResponse;

/**
 * Each method only builds a new, fully configured IWebService and returns it without starting it,
 * so callers attach their own listeners and call run.
 */
public class HappeningSoonWebService {
    /**
     * The class has no fields and create is static, so this single eagerly created instance only
     * gives callers one access point.
     */
    private static final HappeningSoonWebService instance = new HappeningSoonWebService();

    public static HappeningSoonWebService getInstance() {
        return instance;
    }

    /** The events of the encounter's schedule. */
    public IWebService<GetInpatientEventsResponse> getInpatientEvents(EncounterContext ec, String csn, String uci) {
        // HappeningSoonFragment passes the encounter's identifier as CSN and its secondary
        // identifier as UCI.
        return create(ec, "GetInpatientEvents", GetInpatientEventsResponse.class)
                .addParameter("CSN", csn)
                .addParameter("UCI", uci);
    }

    public IWebService<GetInpatientAppointmentEventDetailsResponse> getAppointmentEventDetails(EncounterContext ec, String csn, String uci, String eventId) {
        // The details requests differ only in the method name, the response class and the EventID
        // of the event being opened.
        return create(ec, "GetInpatientAppointmentEventDetails", GetInpatientAppointmentEventDetailsResponse.class)
                .addParameter("CSN", csn)
                .addParameter("UCI", uci)
                .addParameter("EventID", eventId);
    }

    public IWebService<GetInpatientSurgeryEventDetailsResponse> getSurgeryEventDetails(EncounterContext ec, String csn, String uci, String eventId) {
        return create(ec, "GetInpatientSurgeryEventDetails", GetInpatientSurgeryEventDetailsResponse.class)
                .addParameter("CSN", csn)
                .addParameter("UCI", uci)
                .addParameter("EventID", eventId);
    }

    public IWebService<GetInpatientTaskEventDetailsResponse> getInpatientTaskEventDetails(EncounterContext ec, String csn, String uci, String eventId) {
        return create(ec, "GetInpatientTaskEventDetails", GetInpatientTaskEventDetailsResponse.class)
                .addParameter("CSN", csn)
                .addParameter("UCI", uci)
                .addParameter("EventID", eventId);
    }

    public IWebService<GetInpatientUserEventDetailsResponse> getInpatientUserEventDetails(EncounterContext ec, String csn, String uci, String eventId) {
        return create(ec, "GetInpatientUserEventDetails", GetInpatientUserEventDetailsResponse.class)
                .addParameter("CSN", csn)
                .addParameter("UCI", uci)
                .addParameter("EventID", eventId);
    }

    /** The base URL is the encounter's, then the patient's, then the user's, then the default one. */
    private static <T> IWebService<T> create(EncounterContext ec, String method, Class<T> responseClass) {
        // The meaning of the constructor flag lies in WebService; every request built here passes
        // false.
        WebService<T> service = new WebService<T>(false);
        String baseUrl = null;
        // A null context skips every lookup and every header, which leaves the default URL and no
        // Authorization header.
        if (ec != null) {
            if (ec.getEncounter() != null) {
                baseUrl = ec.getEncounter().getWebServiceUrl(UrlType.Interconnect);
            }
            // Using isBlank rather than a null check means an empty URL also falls through to the
            // next source.
            if (StringUtils.isBlank(baseUrl) && ec.getPatient() != null) {
                baseUrl = ec.getPatient().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseUrl) && ec.getUser() != null) {
                baseUrl = ec.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
        }
        if (StringUtils.isBlank(baseUrl)) {
            baseUrl = UrlProvider.getInstance().getWebServiceUrl(UrlType.Interconnect);
        }
        // When the patient does not implement IPEPatientIndex, the path keeps the literal segment
        // {PatientIndex}.
        String patientIndex = "{PatientIndex}";
        if (ec != null && ec.getPatient() instanceof IPEPatientIndex) {
            patientIndex = "" + ((IPEPatientIndex) ec.getPatient()).getPatientIndex();
        }
        // With base B and patient index 4, the URL becomes
        // B_2019/4/HappeningSoon/GetInpatientEvents; _2019 is joined to the base text directly,
        // and the encoded builder methods pass the text through unchanged.
        service.setUrl(new Uri.Builder().encodedPath(baseUrl + "_2019").appendEncodedPath(patientIndex + "/HappeningSoon/" + method).build().toString());
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        if (ec != null) {
            if (ec.getUser() != null) {
                // The Authorization, locale and device ID headers all come from the user, so a
                // context without a user sends none of them.
                service.setAuthorizationHeader("MyChart " + ec.getUser().getToken(TokenType.MyChart));
                service.addHeader("X-Epic-Locale", ec.getUser().getCommandLocaleString());
                service.addHeader("X-Epic-DeviceID", ec.getUser().getDeviceID());
            }
            if (ec.getOrganization() != null) {
                service.addHeader("X-Epic-WebsiteName", ec.getOrganization().getWebsiteName());
            }
        }
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        // The response processor is built for JSON into responseClass and is also given the
        // context.
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, responseClass, ec));
        return service;
    }
}
