/*
 * Opens outpatient conversation deep links in a web view fragment. It stores its mode and external
 * flag in the argument bundle so that restoreArguments can rebuild them after recreation. Before
 * each deep link reaches the base manager, handleDeepLink passes it through rewriteDeepLink. That
 * method renames the remoteOrgId query key to h2g_org_id and reparses the link through the deep
 * link component API when that API is registered.
 */
package com.brivitra.patientengagement.messaging

import android.net.Uri
import android.os.Bundle
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import java.util.Locale

/**
 * A [MyChartWebViewFragmentManager] implementation for opening outpatient conversation deep links.
 */
open class OutpatientConversationWebViewFragmentManager @JvmOverloads constructor(
    private var mode: OutpatientConversationMode? = null,
    private var isExternal: Boolean = false
) : MyChartWebViewFragmentManager() {
    companion object {
        private const val messagingModeKey = "KEY_MESSAGING_MODE"
        private const val isExternalKey = "KEY_IS_EXTERNAL"
    }

    init {
        this.bundle.putParcelable(messagingModeKey, mode)
        this.bundle.putBoolean(isExternalKey, isExternal)
    }

    /**
     * Rebuilds the query from scratch and renames any key that matches without regard to case; for
     * example, ?RemoteOrgId=5&tab=2 becomes ?h2g_org_id=5&tab=2. A key repeated in the query is
     * written once, with its first value.
     */
    private fun replaceQueryParameter(uri: Uri, keyToReplace: String, newKey: String): Uri {
        val builder = uri.buildUpon()
        builder.clearQuery()
        uri.queryParameterNames.forEach {
            val value = uri.getQueryParameter(it)
            if (it.lowercase(Locale.ROOT) == keyToReplace.lowercase(Locale.ROOT)) {
                builder.appendQueryParameter(newKey, value)
            } else {
                builder.appendQueryParameter(it, value)
            }
        }
        return builder.build()
    }

    private fun rewriteDeepLink(deepLink: IDeepLink) : IDeepLink {
        var deepLinkToUse = deepLink

        // Without the deep link component API the link is returned unchanged, so remoteOrgId is
        // not renamed.
        val deepLinkComponentApi = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI::class.java)
        if (deepLinkComponentApi != null) {
            // Uri.parse is treated as possibly returning null
            val deepLinkUri: Uri? = Uri.parse(deepLink.url)
            if (deepLinkUri != null) {
                deepLinkToUse = deepLinkComponentApi.parseDeepLink(replaceQueryParameter(deepLinkUri, "remoteOrgId", "h2g_org_id"))
            }
        }

        return deepLinkToUse
    }

    override fun restoreArguments(args: Bundle?) {
        super.restoreArguments(args)
        args?.getParcelableCompat(messagingModeKey, OutpatientConversationMode::class.java)?.let {
            this.mode = it
        }

        // A bundle that lacks the key reads as false, which makes the manager non-external.
        args?.let {
            isExternal = it.getBoolean(isExternalKey)
        }
    }

    /**
     * External conversations do not support remote organizations; subclasses may override this, as
     * the details manager does.
     */
    override fun isRemoteOrganizationSupported(): Boolean { return !isExternal }
    override fun isRemoteSessionSupported(): Boolean { return true }

    override fun handleDeepLink(webViewFragment: MyChartWebViewFragment, deepLink: IDeepLink, forOrganization: PEOrganizationInfo?) {
        val rewrittenDeepLink = rewriteDeepLink(deepLink)
        super.handleDeepLink(webViewFragment, rewrittenDeepLink, forOrganization)
    }
}
