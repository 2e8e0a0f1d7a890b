/*
 * Holds the process-wide NowWebServiceProvider, created on first use as a default that builds
 * configured but unstarted web services for two endpoints: a patient's current context and an
 * encounter's badge count. Both builders pick a root URL by falling back from the most specific
 * session object to the global UrlProvider. They then append a suffix and a patient-index path,
 * and set the user agent, authorization, optional locale, device and website headers, JSON
 * processors and request parameters. Callers attach listeners and run the returned service
 * themselves.
 */
package com.brivitra.patientengagement.mychartnow;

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
import com.brivitra.patientengagement.mychartnow.models.BadgeCountResponse;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

public class NowWebServiceFactory
{
    private static class DefaultNowWebServiceProvider implements NowWebServiceProvider
    {
        @Override
        public IWebService createCurrentContextService(
                PatientContext patientContext,
                boolean nonOriginalFeatures
        ) {
            // The service is only configured here; fetchNowInfoInternal in MyChartNowComponentAPI
            // attaches listeners and runs it.
            WebService <NowInfo> webService = new WebService<NowInfo> (false);

            Uri.Builder newBuilder = new Uri.Builder();

            // The root comes from the patient, then the user, then the global provider, taking the
            // first one that is not blank.
            String rootUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    rootUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(rootUrl) && patientContext.getUser() != null) {
                    rootUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isBlank(rootUrl)) {
                rootUrl = UrlProvider.getInstance().getWebServiceUrl(UrlType.Interconnect);
            }

            // Example: root R becomes R_2018, and for patient index 7 the full URL path is
            // R_2018/7/Now/GetCurrentContext.
            rootUrl += "_2018";

            newBuilder.encodedPath(rootUrl);
            String contextUrl = "{PatientIndex}/Now/GetCurrentContext";
            // The index is substituted only when the patient implements IPEPatientIndex.
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                contextUrl = contextUrl.replace("{PatientIndex}", "" + ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex());
            }
            newBuilder.appendEncodedPath(contextUrl);

            webService.setUrl(newBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // Authorization uses only the user's token and is left out when there is no user.
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorizationHeader("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }
            // Locale and device headers need a user and the website header needs an organization;
            // each is left out otherwise.
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response is parsed from JSON into NowInfo, with the patient context passed to
            // the processor.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, NowInfo.class, patientContext));

            // Sent as a request parameter; MyChartNowComponentAPI always passes true.
            webService.addParameter("IncludeNonOriginalFeatures", nonOriginalFeatures);

            return webService;
        }

        @Override
        public IWebService createBadgeCountService(
                String postToken,
                EncounterContext encounterContext,
                String encounterCsn,
                String encounterUci
        ) {
            WebService<BadgeCountResponse> webService = new WebService<BadgeCountResponse> (false);

            Uri.Builder newBuilder = new Uri.Builder();

            // Same fallback as the current-context service with one more level: encounter, then
            // patient, then user, then the global provider.
            String rootUrl = null;
            if (encounterContext != null) {
                if (encounterContext.getEncounter() != null) {
                    rootUrl = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(rootUrl) && encounterContext.getPatient() != null) {
                    rootUrl = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(rootUrl) && encounterContext.getUser() != null) {
                    rootUrl = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isBlank(rootUrl)) {
                rootUrl = UrlProvider.getInstance().getWebServiceUrl(UrlType.Interconnect);
            }

            // Uses a different suffix, so root R and patient index 7 give
            // R_2019/7/Now/GetBadgeCount.
            rootUrl += "_2019";

            newBuilder.encodedPath(rootUrl);
            String contextUrl = "{PatientIndex}/Now/GetBadgeCount";
            if (encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex) {
                contextUrl = contextUrl.replace("{PatientIndex}", "" + ((IPEPatientIndex)encounterContext.getPatient()).getPatientIndex());
            }
            newBuilder.appendEncodedPath(contextUrl);

            webService.setUrl(newBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            // The patient token is preferred, and the user token is used when it is blank.
            String token = null;
            if (encounterContext != null && encounterContext.getPatient() != null) {
                token = encounterContext.getPatient().getToken(TokenType.MyChart);
            }
            if (StringUtils.isBlank(token) && encounterContext != null && encounterContext.getUser() != null) {
                token = encounterContext.getUser().getToken(TokenType.MyChart);
            }
            webService.setAuthorizationHeader("MyChart " + token);

            if (encounterContext != null && encounterContext.getUser() != null) {
                webService.addHeader("X-Epic-Locale", encounterContext.getUser().getCommandLocaleString());
                webService.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceID());
            }
            if (encounterContext != null && encounterContext.getOrganization() != null) {
                webService.addHeader("X-Epic-WebsiteName", encounterContext.getOrganization().getWebsiteName());
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, BadgeCountResponse.class, encounterContext));

            // postToken, the CSN and the UCI are passed through unchanged as the Name,
            // NowEncounterCSN and NowEncounterUCI parameters.
            webService.addParameter("Name", postToken);
            webService.addParameter("NowEncounterCSN", encounterCsn);
            webService.addParameter("NowEncounterUCI", encounterUci);

            return webService;
        }
    }

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static NowWebServiceProvider instance;

    public static NowWebServiceProvider getInstance()
    {
        if (instance == null) {
            instance = new DefaultNowWebServiceProvider();
        }

        return instance;
    }
}
