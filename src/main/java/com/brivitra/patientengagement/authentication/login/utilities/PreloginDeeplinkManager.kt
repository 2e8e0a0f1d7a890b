package com.brivitra.patientengagement.authentication.login.utilities

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity
import com.brivitra.patientengagement.authentication.login.activities.PreloginInternalWebViewActivity
import com.brivitra.patientengagement.authentication.login.models.LoginTheme
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.IDeepLink

/**
 * Handles links opened before login: epichttp:// links that select an organization on the login
 * screen, web links shown in the pre-login browser (limited to the organization's hosts), and
 * other links (mail, phone) handed to the system.
 */
object PreloginDeeplinkManager {
    const val EpicHttpPrefix = "epichttp://"
    const val OrgIdParameter = "orgId"

    private const val EXTRA_ORG_SELECT_ORG_ID = "IAuthenticationComponentAPI#EXTRA_ORG_SELECT_ORG_ID"
    private const val EXTRA_WARN_UPON_SWITCHING = "IAuthenticationComponentAPI#EXTRA_WARN_UPON_SWITCHING"

    @JvmStatic
    fun handleDeeplink(context: Context?, org: OrganizationLogin?, deepLink: IDeepLink) {
        handleDeeplink(context, org, deepLink.url)
    }

    @JvmStatic
    fun handleDeeplink(context: Context?, org: OrganizationLogin?, deepLink: String?) {
        context ?: return
        if (deepLink.isNullOrBlank()) return
        val uri = Uri.parse(deepLink)
        when {
            deepLink.startsWith(EpicHttpPrefix, ignoreCase = true) -> {
                if (DeepLinkFeatureIdentifier.ORG_SELECT.featureString.equals(uri.host, ignoreCase = true)) {
                    handleOrgSelectDeeplink(context, deepLink, false)
                } else if ("nativeapp".equals(uri.host, ignoreCase = true)) {
                    // A support option's mail, phone or text link: the app it names is handed to the system.
                    LoginFeature(deepLink).nativeAppUri?.let { handleDeeplink(context, org, it) }
                } else if ("internalwebview".equals(uri.host, ignoreCase = true)) {
                    // The organization's FAQ page, shown in the pre-login browser.
                    handleDeeplink(context, org, uri.getQueryParameter("url"))
                } else {
                    // Any other feature needs a login first: the login screen opens for it.
                    context.startActivity(Intent(context, LoginActivity::class.java).setData(uri)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            }
            uri.scheme.equals("http", true) || uri.scheme.equals("https", true) -> {
                val theme = org?.getLoginTheme(context) ?: LoginTheme()
                val hosts = org?.let { arrayOf<String?>(Uri.parse(it.phonebookEntry.url).host) }
                context.startActivity(
                    PreloginInternalWebViewActivity.getWebViewIntent(context, deepLink, hosts, false, org?.orgId, theme)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
            else -> context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /**
     * Opens the login screen with the organization the link names ([OrgIdParameter]) selected.
     */
    @JvmStatic
    fun handleOrgSelectDeeplink(context: Context, deepLink: String, warnUponSwitching: Boolean) {
        val orgId = Uri.parse(deepLink).getQueryParameter(OrgIdParameter) ?: return
        context.startActivity(Intent(context, LoginActivity::class.java)
            .putExtra(EXTRA_ORG_SELECT_ORG_ID, orgId)
            .putExtra(EXTRA_WARN_UPON_SWITCHING, warnUponSwitching)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }
}
