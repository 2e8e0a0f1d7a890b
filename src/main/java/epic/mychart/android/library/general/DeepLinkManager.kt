package epic.mychart.android.library.general

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.deeplink.IDeepLinkLoader
import com.brivitra.patientengagement.core.session.IPEPerson
import com.google.firebase.messaging.RemoteMessage
import epic.mychart.android.library.R
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.deeplink.PushNotificationDeepLinkLoader
import epic.mychart.android.library.dialogs.DialogHelper
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.springboard.SpringboardFeatureItem

/**
 * Opens the library's screens from deep links (epichttp://<feature>?<params>): builds the links,
 * checks whether the current person may open them, switches person when the link asks to, and
 * starts the screen the route table (MyChartActivityIdentifiers, DeepLinkResolver) names. A link
 * that arrives before sign-in is kept as the pending deep link and run after it.
 */
class DeepLinkManager {

    companion object {

        private const val EXTRA_QUERY_PARAMETERS = "queryparameters"

        /** The link to run once the user has signed in (or the data it needs has loaded). */
        @JvmField
        var pendingDeepLink: DeepLink? = null

        @JvmStatic
        fun hasPendingDeepLink(): Boolean = pendingDeepLink != null

        //region Building links

        /** @return scheme + feature, with the params as its query (null values left out). */
        @JvmStatic
        fun getDeepLinkUrl(scheme: String, feature: DeepLinkFeatureIdentifier, params: Map<out String?, String?>?): String {
            val url = StringBuilder(scheme).append(feature.featureString)
            var separator = if (feature.featureString.contains('?')) '&' else '?'
            params?.forEach { (name, value) ->
                if (name != null && value != null) {
                    url.append(separator).append(name).append('=').append(Uri.encode(value))
                    separator = '&'
                }
            }
            return url.toString()
        }

        @JvmStatic
        fun getDeepLinkUrlFromFeature(scheme: String, feature: DeepLinkFeatureIdentifier, params: Map<out String?, String?>?): String =
            getDeepLinkUrl(scheme, feature, params)

        @JvmStatic
        fun buildDeepLink(scheme: String, feature: DeepLinkFeatureIdentifier, params: Map<out String?, String?>?): String =
            getDeepLinkUrl(scheme, feature, params)

        /**
         * @param data parameters by their DeepLinkParam; each goes in the query under its name in
         *             lower case (wprid, orgid, ...), as DeepLink reads them back
         * @param isExternal whether the link is for use outside the app; it has the same address
         */
        @JvmStatic
        @JvmOverloads
        fun buildDeepLinkUrl(scheme: String, feature: DeepLinkFeatureIdentifier, data: Map<DeepLinkParam, Any?>?, isExternal: Boolean = false): String {
            val params = data?.entries?.associate { (param, value) -> param.name.lowercase() to value?.toString() }
            return getDeepLinkUrl(scheme, feature, params)
        }

        @JvmStatic
        fun createDeepLink(scheme: String, feature: DeepLinkFeatureIdentifier, params: Map<out String?, String?>?): DeepLink =
            DeepLink(getDeepLinkUrl(scheme, feature, params))
        //endregion

        //region Access

        @JvmStatic
        fun checkAccess(deepLinkUrl: String?, person: IPEPerson?): AccessResult =
            checkAccessForLink(DeepLink(deepLinkUrl), person)

        @JvmStatic
        fun checkAccessForPerson(deepLink: IDeepLink, person: IPEPerson?): AccessResult =
            checkAccessForLink(DeepLink.fromNonNullDeepLink(deepLink), person)

        /**
         * @return NOT_AUTHENTICATED with nobody signed in, UNKNOWN_ERROR for a link no screen
         * handles, MISSING_SECURITY when the feature is off for the person, else ACCESS_ALLOWED
         */
        @JvmStatic
        fun checkAccessForLink(deepLink: DeepLink, person: IPEPerson?): AccessResult {
            if (person == null || WPUser.currentUser == null) return AccessResult.NOT_AUTHENTICATED
            if (!deepLink.isValidUrl()) return AccessResult.UNKNOWN_ERROR
            val feature = DeepLinkResolver.deepLinkFeature(deepLink)
            if (feature == BaseFeatureType.UNSUPPORTED) return AccessResult.UNKNOWN_ERROR
            return if (feature.isFeatureEnabled()) AccessResult.ACCESS_ALLOWED else AccessResult.MISSING_SECURITY
        }
        //endregion

        //region Intents

        /** @return the intent that opens the feature's screen, with the link's parameters. */
        @JvmStatic
        fun createIntentForLink(context: Context, feature: BaseFeatureType, deepLink: DeepLink): Intent? {
            val intent = SpringboardFeatureItem.createIntentWithLink(context, feature, deepLink) ?: return null
            intent.putParcelableArrayListExtra(EXTRA_QUERY_PARAMETERS, DeepLinkResolver.paramsFor(deepLink))
            return intent
        }

        @JvmStatic
        fun createIntent(context: Context, feature: BaseFeatureType, deepLink: DeepLink): Intent? =
            createIntentForLink(context, feature, deepLink)

        /** @return the intent that opens the link, or null if the person may not open it. */
        @JvmStatic
        fun createIntent(deepLinkUrl: String?, context: Context): Intent? =
            DeepLinkResolver.intentFor(DeepLink(deepLinkUrl), context)

        @JvmStatic
        fun createIntentForUrl(deepLinkUrl: String?, context: Context): Intent? = createIntent(deepLinkUrl, context)

        @JvmStatic
        fun createIntentWithParams(deepLinkUrl: String?, context: Context, params: Map<DeepLinkParam, Any?>?, options: Set<DeepLinkOption>?): Intent? =
            DeepLinkResolver.intentFor(DeepLink.create(deepLinkUrl, params?.toMutableMap(), options?.toMutableSet()), context)

        /** @return the intent that opens the link, or the home screen when it can't be opened. */
        @JvmStatic
        fun getIntentForUrl(deepLinkUrl: String?, context: Context): Intent =
            createIntent(deepLinkUrl, context) ?: MyChartManager.getMainActivityIntentInternal(context)
        //endregion

        //region Running links

        /**
         * Runs the link: before sign-in it is kept as pending; otherwise the person it names is
         * made current (when the link allows it), access is checked and its screen started.
         */
        @JvmStatic
        fun executeDeepLink(context: Context, deepLink: DeepLink): WPAPIDeepLinkExecuteResult {
            val intent = when (val prepared = prepare(context, deepLink)) {
                is Prepared.Failed -> return prepared.result
                is Prepared.Ready -> prepared.intent
            }
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            return WPAPIDeepLinkExecuteResult.ExecuteSuccess
        }

        @JvmStatic
        fun executeDeepLink(context: Context, deepLinkUrl: String?, params: Map<DeepLinkParam, Any?>?, options: Set<DeepLinkOption>?): WPAPIDeepLinkExecuteResult =
            executeDeepLink(context, DeepLink.create(deepLinkUrl, params?.toMutableMap(), options?.toMutableSet()))

        @JvmStatic
        fun executeLink(context: Context, deepLink: DeepLink): WPAPIDeepLinkExecuteResult = executeDeepLink(context, deepLink)

        @JvmStatic
        fun launchDeepLink(context: Context, deepLinkUrl: String?): WPAPIDeepLinkExecuteResult = executeUrl(context, deepLinkUrl)

        @JvmStatic
        fun executeUrl(context: Context, deepLinkUrl: String?): WPAPIDeepLinkExecuteResult = executeDeepLink(context, DeepLink(deepLinkUrl))

        @JvmStatic
        fun executeUrlWithParams(context: Context, deepLinkUrl: String?, params: Map<DeepLinkParam, Any?>?): WPAPIDeepLinkExecuteResult =
            executeDeepLink(context, DeepLink.create(deepLinkUrl, params?.toMutableMap(), null))

        @JvmStatic
        fun executeUrlWithOptions(context: Context, deepLinkUrl: String?, params: Map<DeepLinkParam, Any?>?, options: Set<DeepLinkOption>?): WPAPIDeepLinkExecuteResult =
            executeDeepLink(context, DeepLink.create(deepLinkUrl, params?.toMutableMap(), options?.toMutableSet()))

        @JvmStatic
        fun executeUrlWithOptionsAndParams(context: Context, deepLinkUrl: String?, params: Map<DeepLinkParam, Any?>?, options: Set<DeepLinkOption>?): WPAPIDeepLinkExecuteResult =
            executeUrlWithOptions(context, deepLinkUrl, params, options)

        /** Runs the link for a result, from the fragment when one is given, else from the activity. */
        @JvmStatic
        fun executeUrlForResult(context: Context, deepLinkUrl: String?, params: Map<DeepLinkParam, Any?>?, options: Set<DeepLinkOption>?, requestCode: Int?, fragment: Fragment?): WPAPIDeepLinkExecuteResult {
            val deepLink = DeepLink.create(deepLinkUrl, params?.toMutableMap(), options?.toMutableSet())
            // Without a request code the link simply runs; no result comes back.
            return if (requestCode == null) executeDeepLink(context, deepLink) else startDeepLinkForResult(context, deepLink, requestCode, fragment)
        }

        @JvmStatic
        fun executeLinkForResult(context: Context, deepLink: DeepLink, requestCode: Int, fragment: Fragment?): WPAPIDeepLinkExecuteResult =
            startDeepLinkForResult(context, deepLink, requestCode, fragment)

        @JvmStatic
        fun startDeepLinkForResult(context: Context, deepLink: DeepLink, requestCode: Int, fragment: Fragment?): WPAPIDeepLinkExecuteResult {
            val intent = when (val prepared = prepare(context, deepLink)) {
                is Prepared.Failed -> return prepared.result
                is Prepared.Ready -> prepared.intent
            }
            when {
                fragment != null -> fragment.startActivityForResult(intent, requestCode)
                context is Activity -> context.startActivityForResult(intent, requestCode)
                else -> return WPAPIDeepLinkExecuteResult.ExecuteFailedUnableToExecute
            }
            return WPAPIDeepLinkExecuteResult.ExecuteSuccess
        }

        /** Runs the link a push notification carries. */
        @JvmStatic
        fun executePushNotification(context: Context, remoteMessage: RemoteMessage): WPAPIDeepLinkExecuteResult {
            val deepLink = PushNotificationDeepLinkLoader.fromRemoteMessage(remoteMessage)
                ?: return WPAPIDeepLinkExecuteResult.ExecuteFailedInvalidPushNotificationFormat
            return executeDeepLink(context, deepLink)
        }

        /**
         * Runs the pending link, if any; it stays pending unless it ran. The callback gets the push
         * notification details when the link's data loader fetches them.
         */
        @JvmStatic
        fun executeWithDataCallback(context: Context, callback: PushNotificationDeepLinkLoader.DeepLinkCallback?): WPAPIDeepLinkExecuteResult {
            val deepLink = pendingDeepLink ?: return WPAPIDeepLinkExecuteResult.ExecuteFailedUnknown
            (deepLink.parameters[DeepLinkParam.DataLoader] as? PushNotificationDeepLinkLoader)?.setCallback(callback)
            val result = executeDeepLink(context, deepLink)
            if (result == WPAPIDeepLinkExecuteResult.ExecuteSuccess) pendingDeepLink = null
            return result
        }

        /** Tells the user that the link leads to another organization's record, which this app can't open. */
        @JvmStatic
        fun showH2GUnsupportedAlert(context: Context, deepLink: IDeepLink, listener: DialogHelper.DismissListener?) {
            DialogHelper.showAlert(context, 0, R.string.wp_deep_link_h2g_unsupported, 0, listener)
        }
        //endregion

        private sealed class Prepared {
            class Ready(val intent: Intent) : Prepared()
            class Failed(val result: WPAPIDeepLinkExecuteResult) : Prepared()
        }

        private fun prepare(context: Context, deepLink: DeepLink): Prepared {
            if (!deepLink.isValidUrl()) return Prepared.Failed(WPAPIDeepLinkExecuteResult.ExecuteFailedBadUrl)
            val user = WPUser.currentUser
            if (user == null) {
                pendingDeepLink = deepLink
                return Prepared.Failed(WPAPIDeepLinkExecuteResult.ExecutePendingLogin)
            }
            // A link whose URL the server gives (a push notice) runs once its data loader has it.
            val loader = deepLink.parameters[DeepLinkParam.DataLoader] as? IDeepLinkLoader
            if (loader != null && deepLink.url.isEmpty() && deepLink.flags.contains(DeepLinkOption.RetrieveExtraDataFromServer)) {
                loader.load(deepLink) { loaded -> executeDeepLink(context, DeepLink.fromNonNullDeepLink(loaded).also { it.parameters.remove(DeepLinkParam.DataLoader) }) }
                return Prepared.Failed(WPAPIDeepLinkExecuteResult.ExecutePendingRetrievingData)
            }
            switchPersonIfAsked(context, user, deepLink)?.let { return Prepared.Failed(it) }
            return when (checkAccessForLink(deepLink, WPUser.currentPerson)) {
                AccessResult.ACCESS_ALLOWED -> DeepLinkResolver.intentFor(deepLink, context)?.let { Prepared.Ready(it) }
                    ?: Prepared.Failed(WPAPIDeepLinkExecuteResult.ExecuteFailedUnableToExecute)
                AccessResult.NOT_AUTHENTICATED -> {
                    pendingDeepLink = deepLink
                    Prepared.Failed(WPAPIDeepLinkExecuteResult.ExecutePendingLogin)
                }
                AccessResult.MISSING_SECURITY -> Prepared.Failed(WPAPIDeepLinkExecuteResult.ExecuteFailedNoSecurity)
                AccessResult.MISSING_SERVER_UPDATE -> Prepared.Failed(WPAPIDeepLinkExecuteResult.ExecuteFailedSecurityOutOfDate)
                else -> Prepared.Failed(WPAPIDeepLinkExecuteResult.ExecuteFailedUnsupported)
            }
        }

        /** @return a failure when the link names a person who is not current and may not be switched to */
        private fun switchPersonIfAsked(context: Context, user: WPUser, deepLink: DeepLink): WPAPIDeepLinkExecuteResult? {
            val wprId = deepLink.getWprId() ?: return null
            if (WPUser.currentPerson?.identifier == wprId) return null
            val index = user.patientList.indexOfFirst { it.identifier == wprId }
            if (index < 0) return WPAPIDeepLinkExecuteResult.ExecuteFailedPatientNotFound
            if (!deepLink.flags.contains(DeepLinkOption.SwitchPersonContext)) {
                return WPAPIDeepLinkExecuteResult.ExecuteFailedPatientNotCurrent
            }
            user.switchPatient(context, index)
            return null
        }
    }
}
