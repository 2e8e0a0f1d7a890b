/*
 * Hosts the welcome wizard web page in a MyChart web view and turns what the page signals into
 * native actions. The page posts messages that onPageMessage either answers by injecting
 * JavaScript or parses into a login state (auth code, central org id, jump URL) before asking the
 * fragment to log out. That state sits in instance fields and is read by onWebViewReady, which
 * routes the user to an external app or to an organization's login screen. createIntent builds the
 * hosting activity and sets a companion flag that forces the page to show a load failure until the
 * page reports a created link.
 */
package epic.mychart.android.library.welcomewizard

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPEUser
import com.brivitra.patientengagement.core.session.MyChartOrgToOrgJumpManager
import com.brivitra.patientengagement.core.session.OrganizationContext
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.checkGuardConditions
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import com.google.gson.annotations.SerializedName
import com.google.gson.p

import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.general.WPUser
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.CommunityUtil

import java.util.Locale

class WelcomeWizardWebViewFragmentManager : MyChartWebViewFragmentManager() {
    /**
     * Set once the page's phonebook request has been answered, so a repeated request from the same
     * page gets no second reply.
     */
    private var isPhonebookHandled: Boolean = false
    /**
     * These three fields start empty and are filled only from a state message in onPageMessage;
     * with all of them empty, the routing guard in routeWelcomeWizard fails and nothing is routed.
     */
    private var centralOrgId: String = ""
    private var authCode: String = ""
    private var jumpUrl: String = ""

    /**
     * A null Uri is passed on as the text "null", because Kotlin's toString on a null receiver
     * returns that string.
     */
    override fun isCommunityUrl(url: Uri?): Boolean {
        return CommunityUtil.isCommunityUrl(url.toString())
    }

    override fun isApplicable(): Boolean {
        return true
    }

    /**
     * Routing runs before the base class handles readiness, using whatever state the last page
     * message stored.
     */
    override fun onWebViewReady(webViewFragment: MyChartWebViewFragment) {
        routeWelcomeWizard(
            webViewFragment,
            webViewFragment.context,
            authCode,
            centralOrgId,
            jumpUrl
        )
        super.onWebViewReady(webViewFragment)
        // The flag lives in the companion, so it holds the value set by the latest createIntent
        // call or cleared by the latest link-created message, whichever came last.
        if (shouldForceMyccLoadFailure) {
            super.showLoadFailure(webViewFragment)
        } else {
            val authComponentAPI: IAuthenticationComponentAPI? = ComponentAPIProvider.getProvider()
                .getComponentAPI(
                    ComponentAPIKey.Authentication,
                    IAuthenticationComponentAPI::class.java
                ) as IAuthenticationComponentAPI?
            val componentAPI: IApplicationComponentAPI? = ComponentAPIProvider.getProvider()
                .getComponentAPI(
                    ComponentAPIKey.Application,
                    IApplicationComponentAPI::class.java
                ) as IApplicationComponentAPI?
            val context: Context? = componentAPI?.getAppContext()
            authComponentAPI?.getFullFeatureAccessInformation(context, null)
        }
    }

    /**
     * The parameters shadow the instance fields, so the fetch callback below sees the values
     * passed at call time even if the fields change later.
     */
    private fun routeWelcomeWizard(
        webViewFragment: MyChartWebViewFragment,
        context: Context?,
        authCode: String?,
        centralOrgId: String?,
        jumpUrl: String?
    ) {
        val myChartRefApi: IMyChartRefComponentAPI? = ComponentAPIProvider.getProvider()
            .getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java) as IMyChartRefComponentAPI?
        val applicationApi: IApplicationComponentAPI? = ComponentAPIProvider.getProvider()
            .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java) as IApplicationComponentAPI?
        // Only continue when every precondition holds
        if (
            checkGuardConditions(
                myChartRefApi != null,
                applicationApi != null,
                context != null,
                !StringUtils.isNullOrEmpty(centralOrgId) || applicationApi?.isFingerprintEnabled() == true && !StringUtils.isNullOrEmpty(jumpUrl),
                WebServer.currentWebServer?.isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL) != true
            ) == null
        ) {
            // A jump URL takes priority over the central org id whenever fingerprint is enabled.
            // The external app is opened, and the session is logged out when this app resumes.
            if (applicationApi?.isFingerprintEnabled() == true && !StringUtils.isNullOrEmpty(jumpUrl)) {
                webViewFragment.openExternalApp(Uri.parse(jumpUrl), true)
                MyChartManager.logoutOnResume()
            } else {
                myChartRefApi?.fetchConfiguration(
                    context,
                    object : OnWebServiceCompleteListener<List<IPEPhonebookEntry>> {
                    override fun onWebServiceComplete(phonebookEntryList: List<IPEPhonebookEntry>?) {
                        val componentAPI = ((ComponentAPIProvider.getProvider()
                            .getComponentAPI(
                                ComponentAPIKey.Application,
                                IApplicationComponentAPI::class.java
                            )) as IApplicationComponentAPI?)
                        var phonebookEntry: IPEPhonebookEntry? = null
                        if (phonebookEntryList != null) {
                            for (entry in phonebookEntryList) {
                                // Picks the first entry whose subtitle equals the central org id.
                                // For example, with subtitles ["A", "B", "B"] and id "B", the
                                // entry at index 1 is used.
                                if (entry.getSubtitle() == centralOrgId) {
                                    phonebookEntry = entry
                                    break
                                }
                            }
                        }
                        // Here the opposite test applies: a non-null result means a condition
                        // failed, so nothing happens when no entry matched or the application API
                        // is unavailable.
                        if (checkGuardConditions(
                                phonebookEntry != null,
                                componentAPI != null
                            ) != null
                        ) {
                            return
                        }
                        // With an auth code, the generic login screen opens and the token login
                        // URL is handed to the jump manager for that org. Without one, the login
                        // screen opens for the matched org directly. A blank org id does neither.
                        if (!StringUtils.isBlank(authCode) && !StringUtils.isBlank(phonebookEntry?.getOrgId())) {
                            componentAPI?.openLoginScreen(context, null, false, false)
                            MyChartOrgToOrgJumpManager.handleUrl("epichttp://tokenlogin?oauthtoken=$authCode&orgid=${phonebookEntry?.getOrgId()}")
                        } else if (!StringUtils.isBlank(phonebookEntry?.getOrgId())) {
                            componentAPI?.openLoginScreen(
                                context,
                                phonebookEntry?.getOrgId(),
                                false,
                                false
                            )
                        }
                    }
                })
            }
        }
    }

    /**
     * Returns true only for a last path segment equal to "home", ignoring case, whose workflow
     * step is not COMPLETE_AND_CLOSE. For example, ".../MyChart/Home" matches unless the URL's
     * step is COMPLETE_AND_CLOSE. Non-hierarchical URLs are treated as step NONE, and a blank last
     * segment never matches.
     */
    private fun isHomeUrl(url: Uri): Boolean {
        val lastPathSegment = url.lastPathSegment
        var step = MyChartWebViewFragmentManager.MyChartWebWorkflowStep.NONE
        if (url.isHierarchical) {
            step = MyChartWebViewFragmentManager.MyChartWebWorkflowStep.fromUrl(url)
        }
        if (StringUtils.isBlank(lastPathSegment)) {
            return false
        }
        return lastPathSegment.equals("home", true) &&
            step != MyChartWebViewFragmentManager.MyChartWebWorkflowStep.COMPLETE_AND_CLOSE
    }

    override fun shouldOverrideUrlLoading(
        webViewFragment: MyChartWebViewFragment,
        url: Uri?,
        isClickEvent: Boolean
    ): Boolean {
        // Only navigations the user did not click are intercepted; clicks always go straight to
        // the base behavior.
        if (!isClickEvent && url != null) {
            when {
                isHomeUrl(url) -> {
                    webViewFragment.onLogout()
                    return true
                }
                url.lastPathSegment.equals(
                    "bye.asp",
                    true
                ) -> {
                    val logoutMode = url.getQueryParameter("postlogoutmode")
                    val loginMode = url.getQueryParameter("postloginmode")
                    // A bye.asp load that carries either postlogoutmode or postloginmode is not
                    // consumed here and falls through to the base class.
                    if (logoutMode.isNullOrEmpty() && loginMode.isNullOrEmpty()) {
                        webViewFragment.onLogout()
                        return true
                    }
                }
            }
        }

        return super.shouldOverrideUrlLoading(webViewFragment, url, isClickEvent)
    }

    /**
     * The base class sees every message first; the checks below only add behavior on top of it.
     */
    override fun onPageMessage(webViewFragment: MyChartWebViewFragment, message: String?) {
        super.onPageMessage(webViewFragment, message)

        // Matching ignores case on both sides, so "MYCCH2GLINKCREATED" also counts. Clearing the
        // shared flag stops later web views from showing a forced load failure.
        if (message != null &&
            message.lowercase(Locale.ROOT) ==
            "myccH2GLinkCreated"
                .lowercase(Locale.ROOT)
        ) {
            shouldForceMyccLoadFailure = false
            val context: Context = webViewFragment.requireContext()
            BroadcastManager.sendBroadcast(
                context,
                "com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_MYCC_H2G_LINK_CREATED"
            )
        } else if (WebServer.currentWebServer?.isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL) != true) {
            // A null message fails this comparison and falls through to the JSON parse below.
            if (message?.lowercase(Locale.ROOT).equals(
                    "isCustomerPhonebookRequest"
                        .lowercase(Locale.ROOT)
                ) &&
                !isPhonebookHandled
            ) {
                isPhonebookHandled = true
                // Branded apps report themselves as branded; other apps report a customer
                // phonebook. In both cases the JavaScript runs on the UI thread, and nothing runs
                // if the fragment has no activity.
                if (MyChartManager.isBrandedApp()) {
                    val walletActivity = webViewFragment.activity
                    walletActivity?.runOnUiThread { reportBrandedApp(webViewFragment) }
                } else {
                    val walletActivity = webViewFragment.activity
                    walletActivity?.runOnUiThread { reportCustomerPhonebook(webViewFragment) }
                }
            } else {
                try {
                    // A message that parses to null ends handling without touching the stored
                    // state. After a successful parse, the fields are replaced and the fragment
                    // logs out.
                    val state = GsonUtil.createGson().fromJson(message, WelcomeWizardState::class.java) ?: return
                    authCode = state.authCode
                    centralOrgId = state.centralOrgId
                    jumpUrl = state.jumpURL
                    webViewFragment.onLogout()
                } catch (ignore: p) {
                }
            }
        }
    }

    /**
     * Keys missing from the JSON leave the matching field at its empty-string default, which the
     * routing checks treat as absent.
     */
    private class WelcomeWizardState {
        @SerializedName("authCode") val authCode: String = ""
        @SerializedName("centralOrgId") val centralOrgId: String = ""
        @SerializedName("jumpURL") val jumpURL: String = ""
    }

    companion object {
        /**
         * Kept in the companion so it is shared by every instance. createIntent sets it before the
         * new fragment's web view becomes ready.
         */
        private var shouldForceMyccLoadFailure: Boolean = false

        private fun reportCustomerPhonebook(webViewFragment: MyChartWebViewFragment) {
            val callback =
                ValueCallback<String> { value: String? -> onCustomerPhonebookResponse(value) }
            // The script calls the page's handler with true only if every object along the path
            // exists, so a page without the handler gets no script error.
            val script = "if(window.EpicPx && window.EpicPx.MobileIntegration && window.EpicPx.MobileIntegration.onIsCustomerPhonebookResponse) { window.EpicPx.MobileIntegration.onIsCustomerPhonebookResponse(true) }"
            webViewFragment.evaluateJavascript(script, callback)
        }

        private fun reportBrandedApp(webViewFragment: MyChartWebViewFragment) {
            val callback =
                ValueCallback<String> { value: String? -> onBrandedAppResponse(value) }
            val script = "if (window.EpicPx && window.EpicPx.MobileIntegration && window.EpicPx.MobileIntegration.onIsBrandedAppResponse) { window.EpicPx.MobileIntegration.onIsBrandedAppResponse(true) }"
            webViewFragment.evaluateJavascript(script, callback)
        }

        private fun onCustomerPhonebookResponse(response: String?) {
        }

        private fun onBrandedAppResponse(response: String?) {
        }

        /**
         * Requires an organization context with an organization and at least one user; the !!
         * operators and users[0] throw when any of these is missing. Each intent gets a fresh
         * manager instance, so the stored state and the phonebook flag start over. The fragment
         * uses the "welcomewizard" workflow and a close button.
         */
        @JvmStatic
        fun createIntent(context: Context, shouldForceLoadFailure: Boolean, allowedHostnames: List<String>?): Intent {
            val contextProvider: ContextProvider = ContextProvider.getInstance()
            val organizationContext: OrganizationContext = ContextProvider.getInstance().getOrganizationContext()!!
            val organization: IPEOrganization = organizationContext.organization!!
            val users: List<IPEUser> = ContextProvider.getInstance().getOrganizationContext()!!.users!!
            val userContext: UserContext? = contextProvider.getUserContext(organization, users[0])
            val patientContext: PatientContext? = ContextProvider.getInstance().getPatientContext(
                WebServer.currentWebServer,
                WPUser.getCurrentUser(),
                WPUser.getCurrentPatient()
            )
            val args = MyChartWebArgs(
                userContext!!,
                patientContext,
                "welcomewizard",
                allowedHostnames,
                PEOrganizationInfo()
            )
            val fragment: MyChartWebViewFragment = MyChartWebViewFragment.newInstanceWithOptions(
                args,
                WelcomeWizardWebViewFragmentManager(),
                "",
                MyChartWebViewFragment.ButtonStyle.CLOSE,
                true
            )
            // Set before the intent is returned, so the new web view reads this value when it
            // becomes ready. The broadcast is sent only when the failure is forced.
            shouldForceMyccLoadFailure = shouldForceLoadFailure
            if (shouldForceLoadFailure) {
                BroadcastManager.sendBroadcast(
                    context,
                    "com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_SHOULD_FORCE_MYCC_MO_LOAD_FAILURE"
                )
            }
            return ComponentActivity.makeIntent(context, fragment)
        }
    }
}
