/*
 * Web view manager for deep-linked pages that decides from the deep link's feature whether the
 * page may run under a remote organization or a remote session. The deep link is checked once in
 * the constructor, its url is stored in the state bundle, and restoreArguments rebuilds the link
 * after recreation.
 */
package epic.mychart.android.library.general

import android.os.Bundle
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager

class DeepLinkWebFragmentManager : MyChartWebViewFragmentManager, IRemoteOrganizationSupport {

    private var deepLink: DeepLink?
    private val excludedFeature = listOf(
        MyChartActivityIdentifiers.ACCOUNT_DEACTIVATION,
        MyChartActivityIdentifiers.DOCUMENT_HUB
    )
    private val allowedFeature = listOf(
        MyChartActivityIdentifiers.IMPLANTS
    )

    constructor() : this("")

    constructor(deepLinkUrl: String) : this(DeepLink(deepLinkUrl))

    /**
     * An invalid URL is replaced by null, so the later checks fall back to their defaults instead
     * of matching a feature.
     */
    constructor(deepLink: DeepLink?) {
        var verifiedDeepLink = deepLink
        if (verifiedDeepLink != null && !verifiedDeepLink.isValidUrl()) {
            verifiedDeepLink = null
        }
        this.deepLink = verifiedDeepLink
        // The url is kept in the state bundle so restoreArguments can rebuild the deep link after
        // the fragment is recreated.
        toBundle().putString(DEEP_LINK_URL_KEY, this.deepLink?.url)
    }

    override fun restoreArguments(args: Bundle?) {
        super.restoreArguments(args)
        // A missing key leaves the current deep link unchanged.
        args?.getString(DEEP_LINK_URL_KEY)?.let {
            deepLink = DeepLink(it)
        }
    }

    /**
     * Opt-in list: a feature that maps to an identifier is allowed only if it is in
     * allowedFeature. With no deep link or an unmapped feature, the interface's default decides.
     */
    override fun isRemoteOrganizationSupported(): Boolean {
        deepLink?.let {
            MyChartActivityIdentifiers.fromFeature(it.getFeature())?.let { identifier ->
                return allowedFeature.contains(identifier)
            }
        }

        return super<IRemoteOrganizationSupport>.isRemoteOrganizationSupported()
    }

    /**
     * Opt-out list: a mapped feature is refused only if it is in excludedFeature. Every other
     * case, including no deep link, allows the remote session.
     */
    override fun isRemoteSessionSupported(): Boolean {
        deepLink?.let {
            MyChartActivityIdentifiers.fromFeature(it.getFeature())?.let { identifier ->
                return !excludedFeature.contains(identifier)
            }
        }
        return true
    }

    companion object {
        private const val DEEP_LINK_URL_KEY = "KEY_DEEPLINK_URL"
    }
}
