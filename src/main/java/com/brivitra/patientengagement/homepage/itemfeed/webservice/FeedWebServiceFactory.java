// Builds the home page feed web services (feed load, feed item action, Explore More audit) in the form of the SDK's generated APIs.
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.EmptyResponse;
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
 * Each create method names a server path and a response class, gets the common request from
 * createService, and then adds its own parameters; nothing here runs the request.
 */
public class FeedWebServiceFactory {

    /**
     * Created lazily by the first getInstance call; the factory holds no other state, so one
     * shared instance serves every caller.
     */
    private static FeedWebServiceFactory instance;

    /**
     * synchronized stops two threads that call this at the same time from each creating an
     * instance.
     */
    public static synchronized FeedWebServiceFactory getInstance() {
        if (instance == null) {
            instance = new FeedWebServiceFactory();
        }
        return instance;
    }

    public IWebService createItemFeedWebService(UserContext userContext, GetItemFeedRequest feedRequest) {
        WebService<GetMixedItemFeedResponse> service = createService(userContext, "homepage/getmixeditemfeed", GetMixedItemFeedResponse.class);
        // The feed's own parameters are added after the common setup, so they come after any
        // PatientID parameter.
        feedRequest.addParameters(service);
        return service;
    }

    public IWebService createFeedItemActionWebService(UserContext userContext, String seenId, boolean isExternal, String organizationId) {
        WebService<EmptyResponse> service = createService(userContext, "homepage/performfeeditemaction", EmptyResponse.class);
        service.addParameter("SeenID", seenId);
        service.addParameter("IsExternal", isExternal);
        service.addParameter("OrganizationID", organizationId);
        return service;
    }

    public IWebService createAuditExploreMoreViewWebService(UserContext userContext, AuditExploreMoreViewRequest request) {
        WebService<EmptyResponse> service = createService(userContext, "homepage/auditexploremoreview", EmptyResponse.class);
        // Marked as a background request, as the menu audit is, while the feed load and item
        // action are not.
        service.setBackgroundRequest(true);
        // The list is never null, because AuditExploreMoreViewRequest puts an empty list in place
        // of null.
        service.addParameter("SeenIDs", request.getSeenIds());
        return service;
    }

    public IWebService createMenuAuditWebService(UserContext userContext, String actionType, String search) {
        WebService<EmptyResponse> service = createService(userContext, "homepage/auditmenuevent", EmptyResponse.class);
        service.setBackgroundRequest(true);
        service.addParameter("ActionType", actionType);
        service.addParameter("Search", search);
        return service;
    }

    private <T> WebService<T> createService(UserContext userContext, String path, Class<T> responseClass) {
        WebService<T> service = new WebService<>(true);
        // Prefer the user's own Interconnect URL; fall back to the default one when it is blank.
        String baseUrl = null;
        // Both the user context and its user may be null, and either case leaves baseUrl null for
        // the fallback below.
        if (userContext != null && userContext.getUser() != null) {
            baseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
        }
        // Example: a user whose Interconnect URL is null or blank, or a null userContext, gets
        // UrlProvider's default Interconnect URL instead.
        if (StringUtils.isBlank(baseUrl)) {
            baseUrl = UrlProvider.getInstance().getDefaultUrl(UrlType.Interconnect);
        }
        Uri.Builder builder = new Uri.Builder();
        // encodedPath keeps the base URL's characters as they are, and appendEncodedPath adds the
        // service path after it, such as the base followed by homepage/getmixeditemfeed.
        builder.encodedPath(baseUrl);
        builder.appendEncodedPath(path);
        service.setUrl(builder.build().toString());
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

        // Without a user, no authorization, locale or device headers are added, but the service is
        // still built with its URL, user agent and JSON processors.
        if (userContext != null && userContext.getUser() != null) {
            // The header value is the word MyChart, a space, and the user's MyChart token.
            service.setAuthorizationHeader("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
            service.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
        }
        if (userContext != null && userContext.getOrganization() != null) {
            service.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
        }
        // A patient context sends the request for that patient.
        if (userContext instanceof PatientContext && ((PatientContext) userContext).getPatient() != null) {
            // The patient's identifier is added as a parameter only when the context is a
            // PatientContext that has a non-null patient.
            service.addParameter("PatientID", ((PatientContext) userContext).getPatient().getIdentifier());
        }
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        // The response processor receives the response class and the user context, so each service
        // decodes its JSON into its own response type.
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, responseClass, userContext));
        return service;
    }
}
