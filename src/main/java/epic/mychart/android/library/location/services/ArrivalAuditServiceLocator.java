package epic.mychart.android.library.location.services;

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

import epic.mychart.android.library.location.models.ArrivalEvent;

/**
 * Class for providing access to an implementation of {@link ArrivalAuditService}.
 */
public class ArrivalAuditServiceLocator {

    /**
     * Lazy and unsynchronized, so concurrent first calls can each create an instance.
     */
    private static ArrivalAuditService instance;

    /**
     * Gets the an implementation of {@link ArrivalAuditService}
     * @return An implementation of an {@link ArrivalAuditService}
     */
    public static ArrivalAuditService getInstance() {
        if (instance == null) {
            instance = new DefaultArrivalAuditService();
        }
        return instance;
    }

    /**
     * The default implementation of the {@link ArrivalAuditService}
     */
    private static class DefaultArrivalAuditService implements ArrivalAuditService {

        /**
         * Gets an {@link IWebService} object that is used to make a request to the AuditArrivalEvent interconnect endpoint
         * @param userContext The context for the user that will be used to build the request
         * @param arrivalEvents The events that will be sent in the request
         * @return The created {@link IWebService} object
         */
        @Override
        public IWebService buildAuditArrivalEventRequest(UserContext userContext, ArrivalEvent[] arrivalEvents) {
            IWebService webService = new WebService<>(true);

            Uri.Builder path = new Uri.Builder();
            String urlPath = null;
            // Always null here, so the user's own Interconnect URL is used whenever a user is
            // present.
            String overrideKey = null;
            if (userContext != null &&
                    StringUtils.isBlank(overrideKey) &&
                    userContext.getUser() != null) {
                urlPath = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            // Falls back to the global Interconnect URL when there is no user or the user has no
            // URL.
            if (StringUtils.isBlank(urlPath)) {
                urlPath = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            urlPath += "_2022";
            path.encodedPath(urlPath);
            path.appendEncodedPath("visits/AuditArrivalEvent");
            webService.setUrl(path.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            // Without a user, the request is sent with no authorization header.
            if (userContext != null && userContext.getUser() != null) {
                webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            }
            if (userContext != null) {
                if (userContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale",
                            userContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID",
                            userContext.getUser().getDeviceID());
                }
                if (userContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName",
                            userContext.getOrganization().getWebsiteName());
                }
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));

            webService.setResponseProcessor(
                    WebProcessorProvider.getResponseProcessor(
                            ResponseFormat.JSON,
                            ArrivalAuditService.AuditArrivalEventResponse.class, userContext
                    )
            );

            // The events go as a single JSON parameter named "ArrivalEvents".
            webService.addParameter("ArrivalEvents", arrivalEvents);
            return webService;
        }
    }
}
