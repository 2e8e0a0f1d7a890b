/*
 * Turns a push message into a deep link whose real URL is fetched later, and fills in that URL
 * when the link is loaded. fromRemoteMessage builds a DeepLink with an empty URL that carries this
 * loader as its data loader, plus a wrong-org alert provider and a set of flags. load asks
 * fetchDetails for the notification. fetchDetails takes it from details already sent in the
 * message, posted on the main looper after 100 ms, or otherwise from a PushNotificationRequest
 * call. handleSuccess stores the PushNotification so that resolve can put its URL on the link. The
 * optional DeepLinkCallback is cleared after it fires and is transient, so it can be set again
 * through setCallback.
 */
package epic.mychart.android.library.deeplink

import android.os.Handler
import android.os.Looper
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019
import com.brivitra.patientengagement.core.deeplink.DeepLinkContext
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.deeplink.IDeepLinkLoader
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.google.firebase.messaging.RemoteMessage
import epic.mychart.android.library.api.classes.WPAPIUserManager
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.general.DeepLink
import epic.mychart.android.library.general.WPUser
import epic.mychart.android.library.pushnotifications.CustomFcmListenerService
import epic.mychart.android.library.pushnotifications.GetPushNotificationDetailsResponse
import epic.mychart.android.library.pushnotifications.NotificationActivity
import epic.mychart.android.library.pushnotifications.PushNotification
import epic.mychart.android.library.pushnotifications.PushNotificationRequest
import epic.mychart.android.library.utilities.ArrivalNotificationFactory
import epic.mychart.android.library.utilities.TextHelper
import org.json.JSONObject
import java.io.Serializable
import kotlin.jvm.Transient

class PushNotificationDeepLinkLoader : IDeepLinkLoader, Serializable {
    /**
     * An empty ID makes load skip the fetch and hand back the link unchanged.
     */
    private val pushNotificationId: String
    /**
     * Details sent inside the push payload. When present with a non-empty URL, fetchDetails uses
     * them instead of calling the server.
     */
    private val info: PushNotificationInfo?
    @Transient private var _callback: DeepLinkCallback?
    private var pushNotification: PushNotification? = null

    constructor(
        pushNotificationId: String,
        info: PushNotificationInfo?,
        callback: DeepLinkCallback?
    ) {
        this.pushNotificationId = pushNotificationId
        this.info = info
        _callback = callback
    }

    private fun checkServicesAvailable(): Boolean {
        return WPUser.isServiceAvailable(EpicServicesAvailable2019.PushNotificationDeepLink)
    }

    /**
     * Service availability is checked lazily on the first load and then kept for this instance.
     */
    private val isServicesAvailable: Boolean by lazy { checkServicesAvailable() }

    fun setCallback(callback: DeepLinkCallback?) {
        _callback = callback
    }

    /**
     * On failure the callback gets the unresolved link with a null notification and is then
     * cleared, after which load's done lambda gets false.
     */
    private fun handleFailure(
        deepLink: IDeepLink,
        callback: ((Boolean) -> Unit),
        exception: WebServiceFailedException
    ) {
        if (_callback != null) {
            _callback!!.onResult(null, deepLink)
            _callback = null
        }
        callback.invoke(false)
    }

    /**
     * The notification is stored first because resolve reads it. If a DeepLinkCallback is set, it
     * gets the resolved link and load's caller is not called back. Without one, done(true) gives
     * load's caller the resolved link.
     */
    private fun handleSuccess(
        deepLink: IDeepLink,
        callback: ((Boolean) -> Unit),
        pushNotificationResponse: GetPushNotificationDetailsResponse?
    ) {
        pushNotification = pushNotificationResponse?.getPushNotification()
        if (_callback != null) {
            val result = DeepLink.fromNonNullDeepLink(resolve(deepLink))
            _callback!!.onResult(pushNotification, result)
            _callback = null
        } else {
            callback.invoke(true)
        }
    }

    /**
     * The link is returned unchanged when the ID is empty or the service is unavailable, after any
     * callback receives a null notification.
     */
    override fun load(deepLink: IDeepLink, callBack: (IDeepLink) -> Unit) {
        // The caller gets the resolved link once the details are in, else the link as it came.
        val done: (Boolean) -> Unit = { loaded -> callBack.invoke(if (loaded) resolve(deepLink) else deepLink) }
        if (TextHelper.isEmpty(pushNotificationId) || !isServicesAvailable) {
            if (_callback != null) {
                _callback!!.onResult(null, deepLink)
                _callback = null
            }
            done.invoke(false)
        } else {
            // fetchDetails answers asynchronously on both of its paths, so load returns before
            // callBack runs.
            fetchDetails(
                pushNotificationId,
                info,
                { handleSuccess(deepLink, done, it) },
                { handleFailure(deepLink, done, it) }
            )
        }
    }

    /**
     * Copies the link through withUrl, using the notification's URL, or an empty URL when there is
     * no notification or its URL is empty. A non-empty focus WPR is put under WprId in the
     * parameters of the link passed in. The copy always gets RetrieveExtraDataFromServer and loses
     * its DataLoader parameter, so it no longer carries this loader.
     */
    override fun resolve(deepLink: IDeepLink): IDeepLink {
        val link = deepLink.withUrl(if (pushNotification != null && !TextHelper.isEmpty(pushNotification!!.getDeepLinkUrl())) pushNotification!!.getDeepLinkUrl() else "")
        if (pushNotification != null && !TextHelper.isEmpty(pushNotification!!._focusWpr)) {
            deepLink.parameters.put(DeepLinkParam.WprId, pushNotification!!._focusWpr)
        }
        link.flags.add(DeepLinkOption.RetrieveExtraDataFromServer)
        link.parameters.remove(DeepLinkParam.DataLoader)
        return link
    }

    /**
     * Details carried in the push payload. An empty deepLinkUrl makes fetchDetails fall back to
     * the server request, and isError turns the payload path into a failure.
     */
    class PushNotificationInfo : Serializable {
        val deepLinkUrl: String
        val focusWpr: String
        val isError: Boolean

        constructor(deepLinkUrl: String, focusWPR: String, error: Boolean) {
            this.deepLinkUrl = deepLinkUrl
            this.focusWpr = focusWPR
            isError = error
        }
    }

    /**
     * Receives the notification, which is null on skip or failure, and the link to open.
     */
    interface DeepLinkCallback : Serializable {
        fun onResult(pushNotification: PushNotification?, deepLink: IDeepLink)
    }

    companion object Factory {
        /**
         * Any exception returns null. This includes a malformed payload, and a missing customerID
         * or notificationID key, since JSONObject.getString throws for an absent key.
         */
        fun fromRemoteMessage(remoteMessage: RemoteMessage): DeepLink? {
            var customerId: String
            var notificationId: String
            return try {
                val data = JSONObject((remoteMessage.getData().get("payload") ?: "") as String)
                customerId = data.getString("customerID")
                if (customerId == null) throw Exception()
                notificationId = data.getString("notificationID")
                if (notificationId == null) throw Exception()

                val customerOrg =
                    CustomFcmListenerService.getOrgId(customerId)
                // The customer ID is mapped to an org and resolved into the org ID used both by
                // the alert provider and by the OrgId parameter.
                val orgId: String = NotificationActivity.resolveOrgId(customerOrg)
                // The link starts without a URL. Context tags it with the notification ID, and
                // DataLoader holds a loader built from the payload info with no callback.
                val extraParams = mapOf(
                    Pair(
                        DeepLinkParam.Context,
                        DeepLinkContext.PushNotification.withId(notificationId)
                    ),
                    Pair(
                        DeepLinkParam.DataLoader,
                        PushNotificationDeepLinkLoader(
                            notificationId,
                            ArrivalNotificationFactory.getPushNotificationInfo(data),
                            null
                        )
                    ),
                    Pair(
                        DeepLinkParam.AlertProvider,
                        WrongOrgAlertProvider(orgId)
                    ),
                    Pair(DeepLinkParam.OrgId, orgId)
                )

                // These five flags apply to every push link.
                val flags = hashSetOf(
                    DeepLinkOption.PreventSwitchOrgsOnLoginPage,
                    DeepLinkOption.RetrieveExtraDataFromServer,
                    DeepLinkOption.ShowAlertForMismatchedOrg,
                    DeepLinkOption.ExternalDeepLink,
                    DeepLinkOption.AwaitSecurity
                )

                // Any status other than NOT_AUTHENTICATED also adds SwitchPersonContext.
                if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.NOT_AUTHENTICATED) {
                    // if we're logged in, also allow switching users
                    flags.add(DeepLinkOption.SwitchPersonContext)
                }
                // The parameters are copied into a mutable map with nullable values for the
                // DeepLink constructor.
                DeepLink("", extraParams.toMutableMap<DeepLinkParam, Any?>(), flags)
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Uses the payload info when it has a non-empty URL. Otherwise it asks the server for the
         * details of id, in the current user context.
         */
        fun fetchDetails(
            id: String?,
            info: PushNotificationInfo?,
            onSuccess: ((response: GetPushNotificationDetailsResponse?) -> Unit),
            onFailure: ((WebServiceFailedException) -> Unit)
        ) {

            // if we have url info coming through FCM, use it. Otherwise, make the call for the data
            if (info == null || TextHelper.isEmpty(info.deepLinkUrl)) {
                // no details means we've got to ask for them
                PushNotificationRequest.getInstance()
                    .fetch(
                        WPUser.currentUserContext,
                        id
                    )
                    .onSuccess { response: GetPushNotificationDetailsResponse? -> onSuccess.invoke(response) }
                    .onFailure { exception: WebServiceFailedException -> onFailure.invoke(exception) }
                    .run()
            } else {
                // If we have the info because it was sent in the FCM from the server, we don't need to make the call.
                val handler = Handler(Looper.getMainLooper())
                // The payload path also answers later, on the main thread, so callers never get
                // the result during the call itself.
                handler.postDelayed({

                    // A payload flagged as an error becomes a WebUnknownError failure named after
                    // Factory.
                    if (info.isError) {
                        onFailure.invoke(
                            WebServiceFailedException(
                                WebServiceExceptionType.WebUnknownError,
                                Factory::class.simpleName
                            )
                        )
                    } else {
                        val notification = PushNotification()
                        notification._pushNotificationId = id
                        notification._deepLinkUrl = info.deepLinkUrl
                        // An empty focus WPR falls back to the current person's account ID, or to
                        // an empty string when there is no current person.
                        notification._focusWpr =
                            if (!TextHelper.isEmpty(info.focusWpr)) info.focusWpr else {

                                val wpr: String = WPUser.currentPerson?.accountId ?: ""
                                wpr
                            }
                        // The built notification is wrapped like a server response, so
                        // handleSuccess treats both paths the same way.
                        onSuccess.invoke(GetPushNotificationDetailsResponse(notification))
                    }
                }, 100)
            }
        }
    }
}
