/*
 * Implements the deep-link component API by delegating to DeepLinkManager and DeepLink. The
 * creation methods turn a feature identifier and an untyped map into a DeepLink built from a URL.
 * The handling methods convert URL, parameters and options into typed forms and route all of them
 * through executeDeepLink, which runs the link and, on failure, shows an error dialog if the
 * context is a live activity. The pending link lives in DeepLinkManager. Scheme and host both read
 * the shared PushNotificationOrgHolder org ID, and reading the host also clears it, so the order
 * of those two calls matters.
 */
package epic.mychart.android.library.deeplink

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.session.IPEPerson
import epic.mychart.android.library.R
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult
import epic.mychart.android.library.dialogs.DialogHelper
import epic.mychart.android.library.general.DeepLink
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.WPUser
import epic.mychart.android.library.pushnotifications.PushNotificationOrgHolder
import epic.mychart.android.library.utilities.TextHelper
import java.util.EnumMap

class DeepLinkComponent : IDeepLinkComponentAPI {
    /**
     * Only the push-notification org ID is cleared here; the pending link is reset separately by
     * resetDeepLinkState.
     */
    override fun clearDeepLinks() {
        PushNotificationOrgHolder.getInstance().clearOrgId()
    }

    override fun getPendingDeepLink(): IDeepLink? {
        return DeepLinkManager.pendingDeepLink
    }

    override fun resetDeepLinkState() {
        DeepLinkManager.pendingDeepLink = null
    }

    /**
     * Shared builder for the feature-based creation paths. DeepLinkManager encodes the feature,
     * parameters and isExternal into a URL, which is then wrapped in a DeepLink.
     */
    fun createDeepLink(
        feature: DeepLinkFeatureIdentifier,
        data: Map<DeepLinkParam, Any?>?,
        isExternal: Boolean
    ): IDeepLink {
        val deepLinkUrl = DeepLinkManager.buildDeepLinkUrl("epichttp://", feature, data, isExternal)
        return DeepLink(deepLinkUrl)
    }

    override fun createDeepLinkFromString(deepLinkString: String): IDeepLink {
        return DeepLink(deepLinkString)
    }

    override fun parseDeepLink(uri: Uri): IDeepLink {
        return DeepLink(uri.toString())
    }

    /**
     * Entries whose key is not a DeepLinkParam are dropped, and the link is always built as
     * internal.
     */
    override fun createDeepLink(feature: DeepLinkFeatureIdentifier, data: HashMap<*, *>?): IDeepLink {
        return createDeepLink(feature, data.toDeepLinkParams(), false)
    }

    override fun createDeepLinkWithParams(
        identifier: DeepLinkFeatureIdentifier,
        data: HashMap<*, *>?,
        isExternal: Boolean?
    ): IDeepLink {
        // A null isExternal counts as false, so only an explicit true marks the link external.
        return createDeepLink(identifier, data.toDeepLinkParams(), isExternal == true)
    }

    fun createExternalDeepLink(
        feature: DeepLinkFeatureIdentifier,
        data: HashMap<DeepLinkParam, Any>?
    ): IDeepLink {
        // Typed counterpart of createDeepLinkWithParams that always marks the link external.
        return createDeepLink(feature, data, true)
    }

    override fun buildDeepLinkIntent(deepLink: String, context: Context): Intent {
        return DeepLinkManager.getIntentForUrl(deepLink, context)
    }

    /**
     * The URL is checked by running it through executeDeepLink with an empty EnumMap and no
     * options. The check therefore has the same effects as handling the link, including the error
     * dialog on failure.
     */
    override fun canHandleUrl(context: Context, url: String?): Boolean {
        val deepParams = EnumMap<DeepLinkParam, Any>(DeepLinkParam::class.java)
        val options = HashSet<DeepLinkOption>()
        return executeDeepLink(context, url, deepParams, options, null, null)
    }

    override fun getDeepLinkScheme(): String {
        return PushNotificationOrgHolder.getInstance().getOrgId()
    }

    /**
     * The ID is read and then cleared, so a second call, or a later getDeepLinkScheme, does not
     * see the same value.
     */
    override fun getDeepLinkHost(): String {
        val host = PushNotificationOrgHolder.getInstance().getOrgId()
        PushNotificationOrgHolder.getInstance().clearOrgId()
        return host
    }

    /**
     * An unknown person identifier yields NOT_AUTHENTICATED without looking at the link. Otherwise
     * the manager's access result for the parsed link is mapped through componentValue.
     */
    override fun checkDeepLinkAccess(deepLink: String, person: IPEPerson): ComponentAccessResult {
        val myChartPerson =
            WPUser.findPersonById(person.getIdentifier()) ?: return ComponentAccessResult.NOT_AUTHENTICATED
        return DeepLinkManager.checkAccessForPerson(DeepLink(deepLink), myChartPerson).componentValue()
    }

    override fun handleDeepLinkInFragment(
        context: Context,
        deepLink: IDeepLink?,
        requestFromFragmentRequestCode: Int?,
        fragment: Fragment?
    ): Boolean {
        // A null deepLink gives a null URL, an empty parameter map and an empty option set. Flags
        // that are not DeepLinkOption values are dropped.
        val urlString = deepLink?.url
        val urlParams = deepLink?.parameters.toDeepLinkParams()
        val urlOptions = deepLink?.flags.orEmpty().filterIsInstance<DeepLinkOption>().toSet()
        // Unlike handleDeepLink, this passes the fragment and its request code on instead of null.
        return executeDeepLink(
            context,
            urlString,
            urlParams,
            urlOptions,
            requestFromFragmentRequestCode,
            fragment
        )
    }

    override fun handleDeepLink(context: Context, deepLink: IDeepLink?): Boolean {
        val urlString = deepLink?.url
        val urlParams = deepLink?.parameters.toDeepLinkParams()
        val urlOptions = deepLink?.flags.orEmpty().filterIsInstance<DeepLinkOption>().toSet()
        return executeDeepLink(context, urlString, urlParams, urlOptions, null, null)
    }

    override fun handleUrlWithParams(
        context: Context,
        urlString: String?,
        params: Map<*, *>?
    ): Boolean {
        // When only a URL and parameters are given, no options apply.
        val urlOptions = HashSet<DeepLinkOption>()
        return executeDeepLink(
            context,
            urlString,
            params.toDeepLinkParams(),
            urlOptions,
            null,
            null
        )
    }

    override fun handleUrlWithFilter(
        context: Context,
        urlString: String?,
        params: Map<*, *>?,
        options: Set<*>?
    ): Boolean {
        // A null option set means none, and entries of any other type are filtered out.
        return executeDeepLink(
            context,
            urlString,
            params.toDeepLinkParams(),
            options.orEmpty().filterIsInstance<DeepLinkOption>().toSet(),
            null,
            null
        )
    }

    /**
     * Single path for every handle method. Only ExecuteSuccess counts as success; any other result
     * returns false.
     */
    private fun executeDeepLink(
        context: Context,
        urlString: String?,
        deepLinkParams: Map<DeepLinkParam, Any?>,
        deepLinkOptions: Set<DeepLinkOption>,
        requestFromFragmentRequestCode: Int?,
        fragment: Fragment?
    ): Boolean {
        val executeResult: WPAPIDeepLinkExecuteResult = DeepLinkManager.executeUrlForResult(
            context,
            urlString,
            deepLinkParams,
            deepLinkOptions,
            requestFromFragmentRequestCode,
            fragment
        )
        if (executeResult != WPAPIDeepLinkExecuteResult.ExecuteSuccess) {
            val errorMsg = executeResult.getErrorMessage(context)
            // The dialog needs a non-empty message and an activity that is not destroyed. For
            // example, handleDeepLink with an application context returns false on failure but
            // shows no dialog.
            if (!TextHelper.isEmpty(errorMsg) && context is Activity && !(context as Activity).isDestroyed()) {
                DialogHelper.showErrorDialog(
                    context,
                    context.getString(R.string.wp_generic_failure_title),
                    errorMsg
                )
            }
            // False is returned whether or not the dialog appeared.
            return false
        }
        return true
    }
}

/** The deep-link parameters of a map handed in through the untyped component API. */
private fun Map<*, *>?.toDeepLinkParams(): Map<DeepLinkParam, Any?> =
    this.orEmpty().entries.filter { it.key is DeepLinkParam }.associate { it.key as DeepLinkParam to it.value }
