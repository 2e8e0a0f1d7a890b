// Hands out the care team requests: JSON posts to the user's Interconnect server, sent with the
// user's token and headers.
package com.brivitra.patientengagement.careteam;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.UserContext;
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

/**
 * Static holder for one shared care team request factory; callers reach it through
 * getWebServiceAPI instead of creating CareTeamWebServiceApiImpl themselves.
 */
public class CareTeamServiceLocator {
    /**
     * Created lazily on the first getWebServiceAPI call and then kept; the implementation holds no
     * fields, so one instance serves every caller.
     */
    private static ICareTeamWebServiceAPI _instance = null;

    /**
     * Returns the shared instance, creating it on first use. Each request method builds a fresh
     * IWebService, so the shared object carries no per-request data.
     */
    public static ICareTeamWebServiceAPI getWebServiceAPI() {
        if (_instance == null) {
            _instance = new CareTeamWebServiceApiImpl();
        }
        return _instance;
    }

    /**
     * Every method builds its request through create with a version suffix and an endpoint path,
     * then adds its arguments as named parameters. The returned IWebService has not been sent, so
     * the caller attaches listeners and runs it.
     */
    private static class CareTeamWebServiceApiImpl implements ICareTeamWebServiceAPI {

        /**
         * Builds a JSON request for one endpoint. A null context, or one without a user, still
         * yields a request, but it goes to the app-wide base URL and carries no authorization or
         * user headers.
         */
        private static <T> IWebService<T> create(UserContext usercontext, String versionSuffix, String methPath, Class<T> responseClass) {
            IWebService<T> ws = new WebService<T>(true);
            String urlBase = null;
            if (usercontext != null && usercontext.getUser() != null) {
                urlBase = usercontext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            // A user with no URL of this type, or with a blank one, falls back to the app-wide
            // base URL.
            if (StringUtils.isBlank(urlBase)) {
                urlBase = UrlProvider.getInstance().getBaseUrl(UrlType.Interconnect);
            }
            // The suffix is joined straight onto the base and the method path is added as a
            // further segment, so base B with _2019 and careteam/getoutpatientproviders gives
            // B_2019/careteam/getoutpatientproviders.
            ws.setUrl(new Uri.Builder().encodedPath(urlBase + versionSuffix).appendEncodedPath(methPath).build().toString());
            ws.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (usercontext != null) {
                if (usercontext.getUser() != null) {
                    // The token is sent after a fixed scheme word and a space; the locale and
                    // device headers come from the same user.
                    ws.setAuthorization("MyChart " + usercontext.getUser().getToken(TokenType.MyChart));
                    ws.addHeader("X-Epic-Locale", usercontext.getUser().getCommandLocaleString());
                    ws.addHeader("X-Epic-DeviceID", usercontext.getUser().getDeviceID());
                }
                // The website name header depends only on the organization, so it is sent even
                // when the context has no user.
                if (usercontext.getOrganization() != null) {
                    ws.addHeader("X-Epic-WebsiteName", usercontext.getOrganization().getWebsiteName());
                }
            }
            ws.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The answer is parsed from JSON into the given class, and the user context is handed
            // to the response processor.
            ws.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, responseClass, usercontext));
            return ws;
        }

        @Override
        public IWebService<GetEncounterSpecificProvidersResponse> getEncounterSpecificProviders(UserContext context, String encounterId, String encounterIdType, boolean loadPhotos) {
            // Goes to the _2019 endpoint and maps to the current response model;
            // getEncounterSpecificProviders2018 sends the same parameters to _2018 and maps to the
            // older model.
            return create(context, "_2019", "careteam/getencounterspecificproviders", GetEncounterSpecificProvidersResponse.class)
                    .addParameter("EncounterID", encounterId)
                    .addParameter("EncounterIDType", encounterIdType)
                    .addParameter("LoadPhotos", loadPhotos);
        }

        @Override
        public IWebService<GetEncounterSpecificProvidersResponse2018> getEncounterSpecificProviders2018(UserContext context, String encounterId, String encounterIdType, boolean loadPhotos) {
            return create(context, "_2018", "careteam/getencounterspecificproviders", GetEncounterSpecificProvidersResponse2018.class)
                    .addParameter("EncounterID", encounterId)
                    .addParameter("EncounterIDType", encounterIdType)
                    .addParameter("LoadPhotos", loadPhotos);
        }

        @Override
        public IWebService<GetEncounterSpecificProviderBioResponse> getEncounterSpecificProviderBio(UserContext context, String encounterId, String encounterIdType, String providerId) {
            // This bio request, the one without a year in its name, goes to the _2018 endpoint,
            // and getEncounterSpecificProviderBio2019 sends the same parameters to _2019. Both
            // parse into the same response class.
            return create(context, "_2018", "careteam/getencounterspecificproviderbio", GetEncounterSpecificProviderBioResponse.class)
                    .addParameter("EncounterID", encounterId)
                    .addParameter("EncounterIDType", encounterIdType)
                    .addParameter("ProviderID", providerId);
        }

        @Override
        public IWebService<GetEncounterSpecificProviderBioResponse> getEncounterSpecificProviderBio2019(UserContext context, String encounterId, String encounterIdType, String providerId) {
            return create(context, "_2019", "careteam/getencounterspecificproviderbio", GetEncounterSpecificProviderBioResponse.class)
                    .addParameter("EncounterID", encounterId)
                    .addParameter("EncounterIDType", encounterIdType)
                    .addParameter("ProviderID", providerId);
        }

        @Override
        public IWebService<GetOutpatientProvidersResponse> getOutpatientProviders(UserContext context, String[] providerIds, String[] departmentIds, boolean loadPhotos, boolean includeHidden) {
            // Sends both ID arrays with the photo and hidden flags; the answer can list failed
            // linked organizations next to the providers.
            return create(context, "_2019", "careteam/getoutpatientproviders", GetOutpatientProvidersResponse.class)
                    .addParameter("ProviderIDs", providerIds)
                    .addParameter("DepartmentIDs", departmentIds)
                    .addParameter("LoadPhotos", loadPhotos)
                    .addParameter("IncludeHidden", includeHidden);
        }

        @Override
        public IWebService<Object> setProviderCareTeamStatus(UserContext context, String providerId, boolean isProviderIdEncrypted, int careTeamStatus) {
            // The answer is parsed as a plain Object, so callers learn only whether the request
            // completed or failed. careTeamStatus is a bare int;
            // OutpatientProviderDetailFragment.onHide passes ProviderCareTeamStatus.getValue().
            return create(context, "_2019", "careteam/setprovidercareteamstatus", Object.class)
                    .addParameter("ProviderID", providerId)
                    .addParameter("IsProviderIDEncrypted", isProviderIdEncrypted)
                    .addParameter("CareTeamStatus", careTeamStatus);
        }
    }
}
