/*
 * Builds preconfigured JSON web-service requests that fetch or save personal preferences, without
 * running them. getServiceFactory lazily creates one DefaultWebServiceFactory and keeps returning
 * it. Both requests resolve the Interconnect base URL from the user, falling back to the global
 * UrlProvider, then append a version suffix and a route. They set the user agent, a MyChart token
 * header and locale, device and website headers when the context supplies them, plus JSON
 * processors typed for their response class. Callers such as PreferencesServiceHelper attach
 * listeners and call run.
 */
package epic.mychart.android.library.personalize;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

import java.util.List;

public class PersonalWebServices {
    /**
     * Set only by getServiceFactory on its first call, then reused.
     */
    private static PreferencesService serviceFactory;

    private static class DefaultWebServiceFactory implements PreferencesService {
        @Nullable
        @Override
        public IWebService createGetRequest(@Nullable UserContext userContext) {
            IWebService
                    webService = new WebService<>(false);

            final String route2024 = "_2024";

            Uri.Builder builder = new Uri.Builder();

            String endpointUrl = null;
            // The user's own Interconnect URL is preferred; without a context or user, or when
            // that URL is blank, the global URL is used.
            if (userContext != null && StringUtils.isBlank(endpointUrl) && userContext.getUser() != null) {
                endpointUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(endpointUrl)) {
                endpointUrl = UrlProvider.get().getUrl(UrlType.Interconnect);
            }
            // The suffix is glued directly onto the base with no slash: base B becomes B_2024, and
            // appendEncodedPath then adds "/Preferences/GetPersonalPreferences". With no scheme
            // set, the whole URL sits in the path, so build().toString() returns it unchanged plus
            // the route.
            builder.encodedPath(endpointUrl + route2024);

            builder.appendEncodedPath("Preferences/GetPersonalPreferences");

            String urlString = builder.build().toString();
            webService.setUrl(urlString); // sets the urlString for the webService
            webService.setUserAgent(UserAgentProvider.get().getUserAgent());// sets the User-Agent id.

            if (userContext != null && userContext.getUser() != null) {
                // The header value is the word MyChart, a space, and the user's MyChart token.
                webService.setAuthorizationHeader("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            }

            if (userContext != null) {
                if (userContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
                }

                if (userContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
                }
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Parses the JSON reply into GetPersonalPreferencesResponse, which the completion
            // listener later casts to.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetPersonalPreferencesResponse.class, userContext));

            return webService;
        }

        @Nullable
        @Override
        public IWebService createSaveRequest(@Nullable UserContext userContext, @NonNull List<UpdatedPreferences> updatedPreferencesList) {
            IWebService webService = new WebService<SavePersonalPreferencesResponse>(false);
            // Saving uses the _2019 route version, unlike the _2024 suffix used for fetching.
            final String route2019 = "_2019";

            Uri.Builder builder = new Uri.Builder();
            String endpointUrl = null;
            if (userContext != null && StringUtils.isBlank(endpointUrl) && userContext.getUser() != null) {
                endpointUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(endpointUrl)) {
                endpointUrl = UrlProvider.get().getUrl(UrlType.Interconnect);
            }
            builder.encodedPath(endpointUrl + route2019);

            builder.appendEncodedPath("Preferences/SavePersonalPreferences");
             
            String urlString = builder.build().toString();
            webService.setUrl(urlString);
            webService.setUserAgent(UserAgentProvider.get().getUserAgent());// sets the User-Agent id.

            if (userContext != null && userContext.getUser() != null) {
                webService.setAuthorizationHeader("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            }

            if (userContext != null) {
                if (userContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
                }

                if (userContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
                }
            }
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SavePersonalPreferencesResponse.class, userContext));
            // The list goes into the JSON body under this key; field names come from the
            // @SerializedName annotations on UpdatedPreferences.
            webService.addParameter("UpdatedPersonalPreferencesList", updatedPreferencesList);
            return webService;
        }
    }

    /**
     * Lazy creation means the first caller builds the factory and every later caller gets the same
     * instance.
     */
    public static PreferencesService getServiceFactory() {
        if (serviceFactory == null) {
            serviceFactory = new PersonalWebServices.DefaultWebServiceFactory();
        }

        return serviceFactory;
    }
}
