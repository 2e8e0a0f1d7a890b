// Builds the request for the patient's screenings (shown with immunizations), the same way the personal notes requests are built.
package epic.mychart.android.library.screenings;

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

import epic.mychart.android.library.healthsummary.ScreeningsResponse;

/**
 * Hands out one shared instance whose getScreenings builds, without sending, a JSON web service
 * for the patient's screenings from a patient context.
 */
public class ScreeningsService {
    private static ScreeningsService instance = null;

    public static ScreeningsService getInstance() {
        if (instance == null) {
            instance = new ScreeningsService();
        }
        return instance;
    }

    /**
     * patientContext may be null; the address then comes from UrlProvider, the patient index stays
     * the literal {PatientIndex}, and no user or organization headers are added.
     */
    public IWebService getScreenings(PatientContext patientContext) {
        IWebService service = new WebService<>(false);

        String url = null;
        // Base address order: the patient's own Interconnect address, then the user's, then
        // UrlProvider's, each used only when the one before is blank.
        if (patientContext != null) {
            if (patientContext.getPatient() != null) {
                url = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(url) && patientContext.getUser() != null) {
                url = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
        }
        if (StringUtils.isBlank(url)) {
            url = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
        }

        Uri.Builder builder = new Uri.Builder();
        // _2023 is appended to the base text itself, with no slash; appendEncodedPath then adds
        // one, so a base of B with patient index 3 gives B_2023/3/getScreenings.
        builder.encodedPath(url + "_2023");
        // The index is turned into text by concatenation; a patient that is not an IPEPatientIndex
        // leaves the literal {PatientIndex} in the path.
        String patientIndex = patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex
                ? ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex() + "" : "{PatientIndex}";
        builder.appendEncodedPath(patientIndex + "/getScreenings");

        service.setUrl(builder.build().toString());
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        // Token, locale and device id come from the user, not the patient, so they are sent only
        // when a user is present.
        if (patientContext != null && patientContext.getUser() != null) {
            service.setAuthorizationHeader("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
            service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
        }
        // The website name header depends only on the organization and is sent even without a
        // user.
        if (patientContext != null && patientContext.getOrganization() != null) {
            service.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
        }

        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        // The response is parsed into ScreeningsResponse with the same patient context.
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ScreeningsResponse.class, patientContext));
        return service;
    }
}
