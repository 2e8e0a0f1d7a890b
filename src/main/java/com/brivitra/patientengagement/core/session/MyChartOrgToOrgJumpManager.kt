package com.brivitra.patientengagement.core.session

import android.content.Context
import android.net.Uri
import android.util.Log
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.mychartweb.GetLoginTokenResponse
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.getJumpError
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener

/**
 * Handles MyChart org to org jumps.
 */
class MyChartOrgToOrgJumpManager {
    /**
     * pendingJumpUrl is shared, process-wide state with no synchronization, so all calls are
     * expected to come from one thread.
     */
    companion object {
        private var pendingJumpUrl: String? = null

        @JvmStatic
        fun hasPendingJump(): Boolean {
            // A null, empty or whitespace-only URL counts as no pending jump.
            return !StringUtils.isBlank(pendingJumpUrl)
        }

        /**
         * Retrieves the jump [URL][Uri] without any additional processing.
         * This function will clear the pending jump after the Uri is retrieved.
         */
        @JvmStatic
        fun consumeJumpUri(): Uri? {
            // Reading the URI clears it, so a second call returns null until setJumpUrl is called
            // again.
            return if (StringUtils.isBlank(pendingJumpUrl)) null else
                Uri.parse(pendingJumpUrl).also { pendingJumpUrl = null }
        }

        /**
         * Set a url for a pending jump. Valid urls should have a host of tokenlogin;
         * if not, an error will be logged.
         * @param deepLinkUrl the deep link to wait for
         */
        @JvmStatic
        fun setJumpUrl(deepLinkUrl: String) {
            // A host other than tokenlogin is only logged. The URL is still stored below, so an
            // invalid URL still becomes the pending jump.
            getJumpError(
                Uri.parse(deepLinkUrl).host.equals("tokenlogin", ignoreCase = true)
            )?.apply {
                Log.e(
                    "MyChart",
                    "setJumpToken: illegal jump uri format send to jump manager"
                )
            }
            pendingJumpUrl = deepLinkUrl
        }

        /**
         * Returns the token string found in a redirect Url, doesn't handle tokens found in
         * an action/parameter combo.
         * @param redirectUrl the redirect url
         * @return token parameter value or null if a token parameter could not be found
         */
        private fun getTokenFromUrl(redirectUrl: String): String? {
            // Only the query parameter named token is read. A token passed in some other part of
            // the URL is not found and yields null.
            val uri = Uri.parse(redirectUrl)
            return uri.getQueryParameter("token")
        }

        @JvmStatic
        fun tryToJumpToRemoteOrg(
            context: Context,
            data: GetLoginTokenResponse?,
            jumpArgs: MyChartWebArgs?,
            callback: IOrgToOrgCallback
        ) {
            // The callback always runs exactly once on every path that returns early; a null
            // response fails right away.
            if (data == null) {
                callback.onJumpHandled(false)
                return
            }

            val myChartRefComponentAPI = ComponentAPIProvider.getProvider().getComponentAPI(
                ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java
            )
            val appComponentApi = ComponentAPIProvider.getProvider().getComponentAPI(
                ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java
            )
            // The token is extracted before validation because a blank token is one of the
            // rejection conditions checked below.
            val wpToken = data.redirectURL?.let { getTokenFromUrl(it) }
            //Check for errors in jump method.
            if (getJumpError(
                    jumpArgs != null,
                    myChartRefComponentAPI != null,
                    appComponentApi != null,
                    appComponentApi?.isFingerprintEnabled != true,
                    data.isRemoteLogin,
                    jumpArgs?.action == "handleepichttp",
                    jumpArgs?.getParameters()?.any {
                        it.name == "epichttp" &&
                                it.value.startsWith("epichttp://home")
                    } ?: false,
                    !StringUtils.isBlank(wpToken)
                ) != null
            ) {
                // Not a jump that can be handled here, or fingerprint login is enabled.
                callback.onJumpHandled(false)
                // Fingerprint login being enabled also rejects the jump, so no login screen is
                // opened.
                return
            }
            //Fetch config on non-null reference.
            myChartRefComponentAPI?.let {
                // The callback runs only from inside this completion listener. If the
                // configuration fetch never completes, the caller is never notified.
                it.fetchConfiguration(
                    context,
                    object : OnWebServiceCompleteListener<List<IPEPhonebookEntry>> {
                        override fun onWebServiceComplete(pbData: List<IPEPhonebookEntry>?) {
                            // The application API is looked up again here because the earlier
                            // lookup may be stale by the time this asynchronous callback runs.
                            val appComponentAPI = ComponentAPIProvider.getProvider()
                                .getComponentAPI(
                                    ComponentAPIKey.Application,
                                    IApplicationComponentAPI::class.java
                                )
                            // The target organization is matched by subtitle, and the first
                            // matching phonebook entry is used.
                            val dataEntry = pbData?.firstOrNull { site ->
                                site.subtitle == data.subtitle
                            }
                            if (getJumpError(dataEntry != null, appComponentAPI != null) != null) {
                                callback.onJumpHandled(false)
                                return
                            }
                            // The login screen is opened before the pending jump URL is set.
                            // Whatever the login flow does later picks up the jump through
                            // consumeJumpUri.
                            appComponentAPI?.openLoginScreen(
                                context,
                                null,
                                false,
                                false
                            )
                            setJumpUrl("epichttp://tokenlogin?oauthtoken=${wpToken}&orgid=${dataEntry?.orgId}")
                            callback.onJumpHandled(true)
                        }
                    })
            }
        }
    }
}
