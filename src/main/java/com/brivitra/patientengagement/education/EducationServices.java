// Hands out the education requests: JSON posts to the patient's Interconnect server ("<root>_2018/
// <patient index>/Education/..."), sent with the patient's token and the user's headers. Requests for a
// hospital stay name its encounter (CSN and UCI).
package com.brivitra.patientengagement.education;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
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
import com.brivitra.patientengagement.education.models.EducationStatusUpdate;
import com.brivitra.patientengagement.education.models.EducationTitlesList;
import com.brivitra.patientengagement.education.models.GetBookResponse;

import java.util.List;

public class EducationServices {
    /**
     * Created on the first getWebServices call; WebServices has no fields, so sharing one instance
     * changes no behaviour.
     */
    private static WebServices instance;

    public static WebServices getWebServices() {
        if (instance == null) {
            instance = new WebServices();
        }
        return instance;
    }

    public static class WebServices {

        /**
         * Returns a configured but unsent service; callers attach listeners and call run. The
         * encounter's CSN and UCI go into the request body as NowEncounterCSN and NowEncounterUCI.
         */
        public IWebService<EducationTitlesList> fetchTitles(EncounterContext encounterContext, String encounterCsn, String encounterUci) {
            return create(encounterContext, "Education/GetTitles", EducationTitlesList.class)
                    .addParameter("NowEncounterCSN", encounterCsn)
                    .addParameter("NowEncounterUCI", encounterUci);
        }

        /**
         * The same GetTitles call with no encounter fields in the body.
         */
        public IWebService<EducationTitlesList> fetchTitlesForPatient(PatientContext patientContext) {
            return create(patientContext, "Education/GetTitles", EducationTitlesList.class);
        }

        public IWebService<GetBookResponse> fetchBook(String bookId, EncounterContext encounterContext, String encounterCsn, String encounterUci) {
            return create(encounterContext, "Education/GetBook", GetBookResponse.class)
                    .addParameter("TitleID", bookId)
                    .addParameter("NowEncounterCSN", encounterCsn)
                    .addParameter("NowEncounterUCI", encounterUci);
        }

        public IWebService<GetBookResponse> fetchBookForPatient(String bookId, PatientContext patientContext) {
            return create(patientContext, "Education/GetBook", GetBookResponse.class)
                    .addParameter("TitleID", bookId);
        }

        /**
         * The update list goes into the body under Updates, next to the encounter fields.
         */
        public IWebService<Void> updateStatuses(List<EducationStatusUpdate> updates, EncounterContext encounterContext, String encounterCsn, String encounterUci) {
            return create(encounterContext, "Education/UpdateStatuses", Void.class)
                    .addParameter("Updates", updates)
                    .addParameter("NowEncounterCSN", encounterCsn)
                    .addParameter("NowEncounterUCI", encounterUci);
        }

        private static <T> IWebService<T> create(PatientContext context, String method, Class<T> responseClass) {
            // Every education call is a parallel WebService, so it never queues behind the serial
            // executor's session requests.
            IWebService<T> ws = new WebService<T>(true);
            // The base URL falls back from the patient to the user to the app-wide provider,
            // moving on whenever the previous value is blank; a patient with no URL of this type
            // uses the user's.
            String rootUrl = null;
            if (context.getPatient() != null) {
                rootUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(rootUrl) && context.getUser() != null) {
                rootUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(rootUrl)) {
                rootUrl = UrlProvider.getInstance().getWebServiceUrl(UrlType.Interconnect);
            }
            String path = method;
            // A patient with an index gets it as the first path segment; for index 2,
            // Education/GetTitles becomes 2/Education/GetTitles.
            if (context.getPatient() instanceof IPEPatientIndex) {
                path = ((IPEPatientIndex) context.getPatient()).getPatientIndex() + "/" + method;
            }
            // encodedPath and appendEncodedPath take the text as given, so a root R yields
            // R_2018/2/Education/GetTitles, with appendEncodedPath supplying the slash.
            ws.setUrl(new Uri.Builder().encodedPath(rootUrl + "_2018").appendEncodedPath(path).build().toString());
            ws.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // The token falls back from the patient to the user in the same way when the patient's
            // is blank.
            String token = context.getPatient() != null ? context.getPatient().getToken(TokenType.MyChart) : null;
            if (StringUtils.isBlank(token) && context.getUser() != null) {
                token = context.getUser().getToken(TokenType.MyChart);
            }
            ws.setAuthorization("MyChart " + token);
            // WebService.addHeader skips null values, so a missing locale or device id sends no
            // header at all.
            if (context.getUser() != null) {
                ws.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                ws.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            }
            if (context.getOrganization() != null) {
                ws.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            }
            // Parameters that callers add after create still end up in the request, because the
            // processor builds it only when run executes.
            ws.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The context is passed along so the response processor can handle the answer's
            // headers for this patient or user.
            ws.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, responseClass, context));
            return ws;
        }
    }
}
