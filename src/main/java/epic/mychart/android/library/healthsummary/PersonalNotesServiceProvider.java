/*
 * Builds web service requests that save and fetch personal notes, handed out through a lazily
 * created shared PersonalNotesService. Both methods follow the same steps: pick a base URL, add a
 * suffix and a patient-index segment, set the user agent, authorization and context headers,
 * attach JSON request and response processors, and add one parameter. They differ only in the
 * endpoint name, the response class and the parameter. The returned IWebService is only
 * configured; nothing here sends it.
 */
package epic.mychart.android.library.healthsummary;

import android.net.Uri;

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

public class PersonalNotesServiceProvider {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static PersonalNotesService instance = null;

    public static PersonalNotesService getInstance() {
        if (instance == null) {
            instance = new PersonalNotesServiceProvider.PersonalNotesServiceImpl();
        }
        return instance;
    }

    private static class PersonalNotesServiceImpl implements PersonalNotesService {

        @Override
        public IWebService savePersonalNotes(PatientContext patientContext, PersonalNotesInfo info) {
            IWebService service = new WebService<>(false);

            Uri.Builder builder = new Uri.Builder();
            // URL fallback order is the patient's UrlType.Interconnect URL, then the user's, then
            // the app-wide UrlProvider one. A blank value counts as missing at each step, and a
            // null patientContext goes straight to the app-wide URL.
            String url = null;
            if(patientContext != null) {
                if (patientContext.getPatient() != null) {
                    url = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(url)) {
                    if (patientContext.getUser() != null) {
                        url = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                    }
                }
            }

            if(StringUtils.isBlank(url)) {
                url = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            // The suffix is joined onto the base URL string itself rather than added as a separate
            // path segment.
            String path = url + "_2023";
            builder.encodedPath(path);

            // When the patient implements IPEPatientIndex, its index replaces the placeholder, so
            // an index of 4 gives "4/savePersonalNotes". Otherwise the template text is appended
            // unchanged.
            String extendedPath = (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex? "{PatientIndex}/savePersonalNotes".replace("{PatientIndex}", ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex() + "") : "{PatientIndex}/savePersonalNotes");
            // appendEncodedPath adds the segment after a path separator without re-encoding it.
            builder.appendEncodedPath(extendedPath);

            service.setUrl(builder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            if (patientContext != null && patientContext.getUser() != null) {
                // The header value is the literal scheme prefix followed by the user's token;
                // without a user, no authorization header is set.
                service.setAuthorizationHeader("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }
            // The locale and device-id headers need a user, and the website-name header needs an
            // organization; each header is skipped on its own when its source is null.
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    service.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            // The JSON response processor is bound to SavePersonalNotesResponse and to this
            // patient context.
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SavePersonalNotesResponse.class, patientContext));
            service.addParameter("PersonalNotesInfo", info);
            return service;
        }

        @Override
        public IWebService getPersonalNotes(PatientContext patientContext, PersonalNoteType noteType) {
            // Built the same way as savePersonalNotes; only the endpoint, the response class and
            // the parameter differ.
            IWebService service = new WebService<>(false);

            Uri.Builder builder = new Uri.Builder();
            String url = null;
            if(patientContext != null) {
                if (patientContext.getPatient() != null) {
                    url = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(url)) {
                    if (patientContext.getUser() != null) {
                        url = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                    }
                }
            }

            if(StringUtils.isBlank(url)) {
                url = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            String path = url + "_2023";
            builder.encodedPath(path);

            // Same placeholder rule as the save request, ending in getPersonalNotes instead.
            String extendedPath = (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex? "{PatientIndex}/getPersonalNotes".replace("{PatientIndex}", ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex() + "") : "{PatientIndex}/getPersonalNotes");
            builder.appendEncodedPath(extendedPath);

            service.setUrl(builder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            if (patientContext != null && patientContext.getUser() != null) {
                service.setAuthorizationHeader("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    service.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetPersonalNotesResponse.class, patientContext));
            // The requested note type is the only request parameter.
            service.addParameter("NoteType", noteType);
            return service;
        }
    }
}
