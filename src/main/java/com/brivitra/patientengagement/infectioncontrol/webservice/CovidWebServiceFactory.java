// Builds the COVID status screen's requests to the organization's server (<Interconnect>_2017/{PatientIndex}/InfectionControl/...).
package com.brivitra.patientengagement.infectioncontrol.webservice;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.infectioncontrol.models.GetCovidPDFResponse;
import com.brivitra.patientengagement.infectioncontrol.models.QueryAndSyncExternalCovidVaccinesResponse;
import com.brivitra.patientengagement.infectioncontrol.models.QueryImmunizationRegistryResponse;

import java.util.List;

/**
 * Every request is built by the static create, which picks the base URL, fills in the patient
 * index, and adds headers and JSON processors. The instance methods only name the endpoint and add
 * its parameters; for example, getCovidPdf adds IsExternal and OrganizationID to a GetCovidPDF
 * request.
 */
public class CovidWebServiceFactory {
    /**
     * One shared, stateless instance; every getInstance caller gets the same object.
     */
    private static final CovidWebServiceFactory INSTANCE = new CovidWebServiceFactory();

    public static CovidWebServiceFactory getInstance() {
        return INSTANCE;
    }

    /**
     * A JSON request of the patient to InfectionControl/{name}, with the base URL of the patient,
     * then the user, then the default one, as the status request has it.
     */
    public static <T> WebService<T> create(@Nullable PatientContext pc, String name, Class<T> responseClass) {
        WebService<T> service = new WebService<>(false);
        // Each step runs only when the previous one left the URL blank; for example, a patient
        // with a blank URL and a user with one uses the user's. With pc null, only the provider
        // default is tried.
        String baseUrl = null;
        if (pc != null && pc.getPatient() != null) {
            baseUrl = pc.getPatient().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isBlank(baseUrl) && pc != null && pc.getUser() != null) {
            baseUrl = pc.getUser().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isBlank(baseUrl)) {
            baseUrl = UrlProvider.getInstance().getWebServiceUrl(UrlType.Interconnect);
        }
        // A patient that does not implement IPEPatientIndex, or a null context, leaves the literal
        // {PatientIndex} placeholder in the path.
        String patientIndex = pc != null && pc.getPatient() instanceof IPEPatientIndex
                ? String.valueOf(((IPEPatientIndex) pc.getPatient()).getPatientIndex()) : "{PatientIndex}";
        Uri.Builder url = new Uri.Builder();
        // "_2017" is joined to the base string directly, not added as a new segment, so a base
        // ending in /api becomes /api_2017; encodedPath keeps the base as given.
        url.encodedPath(baseUrl + "_2017");
        // appendEncodedPath adds the slash and does not escape the text, so index 7 and name
        // GetCovidPDF give {base}_2017/7/InfectionControl/GetCovidPDF.
        url.appendEncodedPath(patientIndex + "/InfectionControl/" + name);
        service.setUrl(url.build().toString());
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        // Without a user, the request carries no authorization, locale or device headers. The
        // website-name header depends only on the organization being set.
        if (pc != null && pc.getUser() != null) {
            service.setAuthorizationHeader("MyChart " + pc.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", pc.getUser().getCommandLocaleString());
            service.addHeader("X-Epic-DeviceID", pc.getUser().getDeviceID());
        }
        if (pc != null && pc.getOrganization() != null) {
            service.addHeader("X-Epic-WebsiteName", pc.getOrganization().getWebsiteName());
        }
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        // The patient context is handed to the JSON response processor as well.
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, responseClass, pc));
        return service;
    }

    /** Asks the server for (or about) the PDF of the COVID record held by an organization. */
    public WebService<GetCovidPDFResponse> getCovidPdf(@Nullable PatientContext pc, boolean isExternal, @Nullable String organizationId) {
        WebService<GetCovidPDFResponse> service = create(pc, "GetCovidPDF", GetCovidPDFResponse.class);
        // Both parameters are added on every call; a null organizationId is passed to addParameter
        // as is.
        service.addParameter("IsExternal", isExternal);
        service.addParameter("OrganizationID", organizationId);
        return service;
    }

    /** Queries the immunization registry; requestRecords asks the organization to request the records instead. */
    public WebService<QueryImmunizationRegistryResponse> createImmunizationQuery(@Nullable PatientContext pc, boolean requestRecords) {
        WebService<QueryImmunizationRegistryResponse> service = create(pc, "QueryImmunizationRegistry", QueryImmunizationRegistryResponse.class);
        // The same flag name as in createQueryAndSync, so both endpoints read a records request
        // the same way.
        service.addParameter("RequestRecords", requestRecords);
        return service;
    }

    /** Queries outside sources for COVID vaccines and syncs what they hold into the record. */
    public WebService<QueryAndSyncExternalCovidVaccinesResponse> createQueryAndSync(@Nullable PatientContext pc, boolean requestRecords,
                                                                                    boolean sync, boolean query, boolean isFirstRequest,
                                                                                    @Nullable List<String> registryCodes, boolean syncRequired) {
        // All six flags and the registry code list are added as named parameters on every call;
        // registryCodes may be null and is passed as given.
        WebService<QueryAndSyncExternalCovidVaccinesResponse> service = create(pc, "QueryAndSyncExternalCovidVaccines", QueryAndSyncExternalCovidVaccinesResponse.class);
        service.addParameter("RequestRecords", requestRecords);
        service.addParameter("Sync", sync);
        service.addParameter("Query", query);
        service.addParameter("IsFirstRequest", isFirstRequest);
        service.addParameter("RegistryCodes", registryCodes);
        service.addParameter("SyncRequired", syncRequired);
        return service;
    }
}
