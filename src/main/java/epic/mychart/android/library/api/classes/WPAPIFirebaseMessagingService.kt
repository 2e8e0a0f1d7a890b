package epic.mychart.android.library.api.classes

import android.util.Log

import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.google.firebase.messaging.RemoteMessage

import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.api.interfaces.IWPDeepLink
import epic.mychart.android.library.deeplink.PushNotificationDeepLinkLoader
import epic.mychart.android.library.general.DeepLink
import epic.mychart.android.library.pushnotifications.CustomFcmListenerService
import epic.mychart.android.library.pushnotifications.GetPushNotificationDetailsResponse
import epic.mychart.android.library.utilities.ArrivalNotificationFactory

/**
 * WPAPIFirebaseMessage service is responsible for receiving the push notification requests from Firebase.
 * Host implementations will need to create a class that inherits from this service in order to receive push notifications from MyChart.
 */
abstract class WPAPIFirebaseMessagingService : CustomFcmListenerService() {

    /**
     * Called when the RemoteMessage is created.
     * Overriding this method will allow you to intercept the push notification request.
     * It will be called at the end of WPAPIFirebaseMessagingService.onMessageReceived.
     *
     * @param remoteMessage: The [RemoteMessage] the message that contains information about the push notification.
     *
     * @param deepLinkIfAvailable: If the push notification was able to retrieve a further detail's deep link it will be passed in via this parameter.
     * It is possible that no responses were available, or servers are unavailable, which will result in the DeepLink being null.
     */
    open fun onMessageReceived(remoteMessage: RemoteMessage, deepLinkIfAvailable: IWPDeepLink?) {
        // The base service still gets every message, so an override must call super on this
        // overload to keep normal handling.
        super.onMessageReceived(remoteMessage)
    }

    companion object {
        /**
        * A callback triggered after retrieving from the push notification details endpoint
        *
        * @param remoteMessage: The RemoteMessage triggered by the Firebase servers
        * @param api: The instance of WPAPIFirebaseMessagingService to handle callbacks
        * @param response: The push notification details fetched from the API
        */
        private fun handlePushNotificationResponse(
            remoteMessage: RemoteMessage,
            api: WPAPIFirebaseMessagingService,
            response: GetPushNotificationDetailsResponse?
        ) {
            // A missing response, notification or URL all lead to dispatch with a null deep link.
            val deepLinkURL = response?.pushNotification?.deepLinkUrl ?: return dispatchWithoutDeepLink(api, remoteMessage)
            val deeplink = PushNotificationDeepLinkLoader.fromRemoteMessage(remoteMessage)?.withUrl(deepLinkURL)
            // The URL came from the details call already, so fetching extra data from the server
            // again is switched off.
            deeplink?.flags?.remove(DeepLinkOption.RetrieveExtraDataFromServer)
            // If no deep link can be built from the message, the host receives null even though a
            // URL was found.
            api.onMessageReceived(remoteMessage, deeplink?.let { DeepLink(deeplink) })
        }


       /**
        * A callback triggered after an exception to the push notification details endpoint
        *
        * @param api: The instance of WPAPIFirebaseMessagingService to handle callbacks
        * @param remoteMessage: The RemoteMessage triggered by the Firebase servers
        * @param exception: Any web service exceptions
        */
        private fun handleDetailsFailure(
            api: WPAPIFirebaseMessagingService,
            remoteMessage: RemoteMessage,
            exception: WebServiceFailedException
        ) {
            // A failed details call is not passed to the host; the message is dispatched without a
            // deep link instead.
            dispatchWithoutDeepLink(api, remoteMessage)
        }

       /**
        * Calls the API's onMessageReceived overload without a deep link.
        *
        * @param api: The instance of WPAPIFirebaseMessagingService to handle callbacks
        * @param remoteMessage: The RemoteMessage triggered by the Firebase servers
        */
        private fun dispatchWithoutDeepLink(
            api: WPAPIFirebaseMessagingService,
            remoteMessage: RemoteMessage
        ) {
            api.onMessageReceived(remoteMessage, null)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    /**
     * Called when a new or updated push notification request has been received.
     * It passes in the [DeepLink] that is associated with the RemoteMessage if the app is authenticated.
     *
     * @param remoteMessage The [RemoteMessage].
     */
    final override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Counts the stack frames from this class. An override that calls this overload again
        // would recurse until this limit stops it.
        val recursiveCallCount: Int = Thread.currentThread().stackTrace
            .filter { e -> e.className.contains(javaClass.simpleName) }
            .count()

        // Above 100 frames the loop is broken: the base service handles the message and no details
        // lookup is started.
        if (recursiveCallCount > 100) {
            Log.e("MyChart", "The system short-circuited an infinite loop caused by your code invoking " +
                "WPAPIFirebaseMessagingService.onMessageReceived(RemoteMessage). Call super on the overload that takes the " +
                "deepLinkIfAvailable parameter as well to avoid this warning."
            )
            super.onMessageReceived(remoteMessage)
            return
        }

        // A details lookup needs a fully authenticated session; otherwise the host gets the
        // message with a null deep link.
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
            return dispatchWithoutDeepLink(this, remoteMessage)
        }

        try {
            // A missing or non-string "payload" entry throws here, and a missing notificationID
            // throws below; the catch then dispatches without a deep link.
            val param = remoteMessage.data["payload"] as String
            val notificationInfo = getJsonObjectPayload(param)
            val notificationID = notificationInfo.getString("notificationID")
            val vco = ArrivalNotificationFactory.getPushNotificationInfo(notificationInfo)
            // The host callback runs later from the success or failure handler, not from this
            // method.
            return PushNotificationDeepLinkLoader.fetchDetails(
                notificationID,
                vco,
                { response -> handlePushNotificationResponse(remoteMessage, this, response) },
                { exception -> handleDetailsFailure(this, remoteMessage, exception) }
            )
        } catch (e: Exception) {
            return dispatchWithoutDeepLink(this, remoteMessage)
        }
    }
}
