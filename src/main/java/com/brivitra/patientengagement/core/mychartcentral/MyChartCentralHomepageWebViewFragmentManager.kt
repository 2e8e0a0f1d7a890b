package com.brivitra.patientengagement.core.mychartcentral

import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager

class MyChartCentralHomepageWebViewFragmentManager : MyChartWebViewFragmentManager() {
    companion object

    /**
     * Indicates if launched for no linked orgs or no selected orgs
     */
    private var launchForUnlinked = false

    /**
     * Indicates if pending linked h2g org selection on managed web page
     */
    private var pendingH2gOrgLink = false

    override fun getBroadcastActions(): List<String>? {
        return listOf(
            "com.brivitra.patientengagement.homepage.broadcast.FeedLiveModel#ACTION_HOME_PAGE_FEED_INVALIDATED",
            "com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_SHOULD_FORCE_MYCC_MO_LOAD_FAILURE",
            "com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_MYCC_H2G_LINK_CREATED",
            "com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED"
        )
    }

    override fun onBroadcastReceived(fragment: MyChartWebViewFragment, action: String?) {
        // The page refreshes through its own JavaScript hook. The guard makes this a no-op when
        // the hook is absent, and the UI thread is required for evaluateJavascript.
        if ("com.brivitra.patientengagement.homepage.broadcast.FeedLiveModel#ACTION_HOME_PAGE_FEED_INVALIDATED" == action) {
            fragment.activity?.runOnUiThread {
                fragment.evaluateJavascript(
                    "if(window.EpicPx && window.EpicPx.MobileIntegration && window.EpicPx.MobileIntegration.refreshCentralHomepage) " +
                            "{ window.EpicPx.MobileIntegration.refreshCentralHomepage() }"
                ) { }
            }
        } else if ("com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_SHOULD_FORCE_MYCC_MO_LOAD_FAILURE" == action) {
            // This forces the same error path as a real load failure, so the fragment shows its
            // error state.
            onLoadFailure(fragment)
        } else if ("com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_MYCC_H2G_LINK_CREATED" == action) {
            // a new org was linked, so the unlinked launch may be handled again
            launchForUnlinked = false
        } else if ("com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED" == action && pendingH2gOrgLink) {
            // reload once the app is foregrounded with a pending h2g org link
            pendingH2gOrgLink = false
            // The reload happens once per pending link, because the flag is cleared first so later
            // foreground events do nothing.
            super.reloadPage(fragment)
        }
    }

    override fun supportsBackNavigation(): Boolean = false

    override fun handlesSessionTimeout(): Boolean = true

    override fun handlesLoadFailure(): Boolean = true

    override fun showsLoadingIndicator(): Boolean = false

    override fun allowsExternalNavigation(): Boolean = false

    override fun onPageLoaded(fragment: MyChartWebViewFragment) = Unit

    override fun onPageRefreshed(fragment: MyChartWebViewFragment) = Unit

    override fun handleDeepLink(
        fragment: MyChartWebViewFragment, deepLink: IDeepLink,
        organization: PEOrganizationInfo?
    ) {
        // check if url is to launch for no orgs/no selected orgs (don't recurse if already handled before)
        val url = deepLink.url.lowercase()
        // The check is case-insensitive because the URL is lowercased. An unlinked launch is
        // forwarded only once until a new link broadcast clears the flag.
        if (url.contains("launchforunlinked=1")) {
            if (launchForUnlinked) {
                return
            }
            // remember that the unlinked launch has been handled
            launchForUnlinked = true
        } else {
            // check if url is to launch the h2g org selection so we can regain control on app foregrounding event
            val url1 = deepLink.url.lowercase()
            // The pending flag lets the next app-foreground broadcast reload the page after the
            // external org selection.
            if (url1.contains("epichttp://home?h2g_org_id=")) {
                pendingH2gOrgLink = true
            }
        }
        super.handleDeepLink(fragment, deepLink, organization)
    }

    /**
     * Both load failures and page errors route to showErrorState. Fragments of other types are
     * ignored.
     */
    override fun onLoadFailure(fragment: MyChartWebViewFragment) {
        (fragment as? MyChartCentralHomepageWebViewFragment)?.showErrorState()
    }

    override fun onPageError(fragment: MyChartWebViewFragment) {
        (fragment as? MyChartCentralHomepageWebViewFragment)?.showErrorState()
    }
}
