/*
 * Gives out a shared WebServiceFactory that builds configured web service objects for fetching
 * test result lists. Each method follows the same steps. It resolves a base URL from the most
 * specific context level that has one, falling back to UrlProvider's global URL. It appends a path
 * holding the patient index, sets the user agent, authorization and locale, device ID and website
 * name headers, and attaches request and response processors. The response is always parsed as
 * JSON into TestResultListResponse. The two incremental-list methods add paging trackers and flags
 * as named parameters.
 */
package com.brivitra.patientengagement.testresults;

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
import com.brivitra.patientengagement.testresults.models.IncrementalLoadingTracker;
import com.brivitra.patientengagement.testresults.models.TestResultListResponse;

public class TestResultsWebServiceHolder {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static WebServiceFactory instance;

    private static class DefaultWebServiceFactory implements WebServiceFactory {

        @Override
        public IWebService createPatientListService(PatientContext pc) {
            IWebService service = new WebService(false);

            //Create the url and token
            String baseUrl = null;
            // Base URL order: the patient first, then the user, then UrlProvider's global URL.
            if (pc != null) {
                if (pc.getPatient() != null) {
                    baseUrl = pc.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && pc.getUser() != null) {
                    baseUrl = pc.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            Uri.Builder url = new Uri.Builder();
            url.encodedPath(""
                    + ((StringUtils.isBlank(baseUrl)) ? UrlProvider.getInstance().getWebServiceUrl(UrlType.Interconnect) : baseUrl));
            String encodedPath;
            // The index is substituted only when the patient implements IPEPatientIndex; otherwise
            // the placeholder text stays in the path. An index of 3 yields 3/testList/.
            if (pc != null && (pc.getPatient() instanceof IPEPatientIndex)) {
                encodedPath = "{PatientIndex}/testList/".replace("{PatientIndex}", String.valueOf(((IPEPatientIndex) pc.getPatient()).getPatientIndex()));
                url.appendEncodedPath(encodedPath);
            } else {
                url.appendEncodedPath("{PatientIndex}/testList/");
            }
            service.setUrl(url.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // Without a user, no authorization header is set.
            if (pc != null && pc.getUser() != null) {
                service.setAuthorizationHeader("MyChart " + pc.getUser().getToken(TokenType.MyChart));
            }

            if (pc != null) {
                if (pc.getUser() != null) {
                    service.addHeader("X-Epic-Locale", pc.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", pc.getUser().getDeviceID());
                }
                if (pc.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", pc.getOrganization().getWebsiteName());
                }
            }

            // A GET request, unlike the JSON requests of the two incremental-list services.
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TestResultListResponse.class, pc));

            return service;
        }

        @Override
        public IWebService createEncounterListService(EncounterContext ec, IncrementalLoadingTracker[] nextLabMaps, boolean showExternal, String nowEncounterCsn, String nowEncounterUci, boolean loadCachedH2GData) {
            IWebService service = new H2GListWebService();

            //Create the url and token
            String baseUrl = null;
            // Base URL order: the encounter first, then the patient, then the user, then the
            // global URL.
            if (ec != null) {
                if (ec.getEncounter() != null) {
                    baseUrl = ec.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && ec.getPatient() != null) {
                    baseUrl = ec.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && ec.getUser() != null) {
                    baseUrl = ec.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            Uri.Builder url = new Uri.Builder();
            // The suffix is joined straight onto the base string with no slash, so it extends the
            // last path segment; a base ending in /api becomes /api_2017. appendEncodedPath then
            // adds the index path as further segments.
            url.encodedPath(
                    ((StringUtils.isBlank(baseUrl)) ? UrlProvider.getInstance().getWebServiceUrl(UrlType.Interconnect) : baseUrl)
                            + "_2017"
            );
            String encodedPath;
            if (ec != null && (ec.getPatient() instanceof IPEPatientIndex)) {
                encodedPath = "{PatientIndex}/TestResults/List".replace("{PatientIndex}", String.valueOf(((IPEPatientIndex) ec.getPatient()).getPatientIndex()));
                url.appendEncodedPath(encodedPath);
            } else {
                url.appendEncodedPath("{PatientIndex}/TestResults/List");
            }
            service.setUrl(url.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // The token comes from the patient first and falls back to the user. Unlike the two
            // patient services, the header is set even when neither supplies one.
            String token = (ec != null && ec.getPatient() != null) ? ec.getPatient().getToken(TokenType.MyChart) : null;
            if (StringUtils.isBlank(token) && ec != null && ec.getUser() != null) {
                token = ec.getUser().getToken(TokenType.MyChart);
            }
            service.setAuthorizationHeader("MyChart " + token);

            if (ec != null && ec.getUser() != null) {
                service.addHeader("X-Epic-Locale", ec.getUser().getCommandLocaleString());
                service.addHeader("X-Epic-DeviceID", ec.getUser().getDeviceID());
            }
            if (ec != null && ec.getOrganization() != null) {
                service.addHeader("X-Epic-WebsiteName", ec.getOrganization().getWebsiteName());
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TestResultListResponse.class, ec));
            // The paging trackers, flags and current encounter identifiers go through the JSON
            // request processor under these parameter names.
            service.addParameter("nextLabMaps", nextLabMaps);
            service.addParameter("showExternal", showExternal);
            service.addParameter("NowEncounterCSN", nowEncounterCsn);
            service.addParameter("NowEncounterUCI", nowEncounterUci);
            service.addParameter("loadCachedH2GData", loadCachedH2GData);

            return service;
        }

        @Override
        public IWebService createPatientH2gListService(PatientContext pc, IncrementalLoadingTracker[] nextLabMaps, boolean showExternal, boolean loadCachedH2GData) {
            IWebService service = new H2GListWebService();

            //Create the url and token
            String baseUrl = null;
            if (pc != null) {
                if (pc.getPatient() != null) {
                    baseUrl = pc.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && pc.getUser() != null) {
                    baseUrl = pc.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            Uri.Builder url = new Uri.Builder();
            url.encodedPath(
                    ((StringUtils.isBlank(baseUrl)) ? UrlProvider.getInstance().getWebServiceUrl(UrlType.Interconnect) : baseUrl)
                            + "_2017"
            );
            String encodedPath;
            if (pc != null && (pc.getPatient() instanceof IPEPatientIndex)) {
                encodedPath = "{PatientIndex}/TestResults/List".replace("{PatientIndex}", String.valueOf(((IPEPatientIndex) pc.getPatient()).getPatientIndex()));
                url.appendEncodedPath(encodedPath);
            } else {
                url.appendEncodedPath("{PatientIndex}/TestResults/List");
            }


            service.setUrl(url.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (pc != null && pc.getUser() != null) {
                // The authorization token comes only from the user here, not from the patient.
                service.setAuthorizationHeader("MyChart " + pc.getUser().getToken(TokenType.MyChart));
            }

            if (pc != null) {
                if (pc.getUser() != null) {
                    service.addHeader("X-Epic-Locale", pc.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", pc.getUser().getDeviceID());
                }
                if (pc.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", pc.getOrganization().getWebsiteName());
                }
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TestResultListResponse.class, pc));
            service.addParameter("nextLabMaps", nextLabMaps);
            service.addParameter("showExternal", showExternal);
            service.addParameter("loadCachedH2GData", loadCachedH2GData);

            return service;
        }
    }

    public static WebServiceFactory getInstance() {
        // Lazily creates the default factory on first use.
        if (instance == null) {
            instance = new DefaultWebServiceFactory();
        }
        return instance;
    }
}
