/*
 * Returns a configured web service that asks the Interconnect server for a notification's details,
 * sending the notification id as the NotificationID parameter with JSON request processing. The
 * response is parsed into GetPushNotificationDetailsResponse using the same user context. A single
 * shared instance is handed out by getInstance, and each fetch call builds a new service.
 */
package epic.mychart.android.library.pushnotifications;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.core.webservice.processor.JsonRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.MyChartJsonResponseProcessor;

/**
 * The organization server's push notification details request
 * (&lt;Interconnect&gt;/PushNotifications/GetPushNotificationDetails): the deep link and focus
 * person of a notification that arrived without them.
 */
public final class PushNotificationRequest {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static PushNotificationRequest instance;

    private PushNotificationRequest() {
    }

    @NonNull
    public static PushNotificationRequest getInstance() {
        if (instance == null) {
            instance = new PushNotificationRequest();
        }
        return instance;
    }

    /**
     * @param context        the signed-in user's context, whose server and token the request uses
     * @param notificationId the id the notification carries
     */
    @NonNull
    public IWebService<GetPushNotificationDetailsResponse> fetch(@Nullable UserContext context, @Nullable String notificationId) {
        WebService<GetPushNotificationDetailsResponse> service = new WebService<>(true);
        String baseUrl = null;
        // The user's own server comes first; a null context or user, or a blank address, falls
        // back to the default Interconnect address.
        if (context != null && context.getUser() != null) {
            baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isBlank(baseUrl)) {
            baseUrl = UrlProvider.getInstance().getDefaultUrl(UrlType.Interconnect);
        }
        // Joins with exactly one slash: a base of a/b and a base of a/b/ both give
        // a/b/PushNotifications/GetPushNotificationDetails.
        service.setUrl((baseUrl.endsWith("/") ? baseUrl : baseUrl + "/") + "PushNotifications/GetPushNotificationDetails");
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        // Without a user the request goes out with no authorization or device id header.
        if (context != null && context.getUser() != null) {
            service.setAuthorizationHeader("MyChart " + context.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
        }
        service.setRequestProcessor(new JsonRequestProcessor());
        // The response processor gets the same context, which may be null.
        service.setResponseProcessor(new MyChartJsonResponseProcessor<>(GetPushNotificationDetailsResponse.class, context));
        // A null id is passed on as it is.
        service.addParameter("NotificationID", notificationId);
        return service;
    }
}
