/*
 * Builds and runs the web service requests that fetch a login token or a MyChart URL. The two
 * builders copy the caller's URL parameters, add a version and a language, and pick the request by
 * context: patient first, then organization, then user. Each builder returns null when the user
 * context has no user. The two async functions call a builder on the IO dispatcher, set a timeout
 * of 3000 and run the service. They then suspend until its complete or error listener fires, and
 * an error becomes a null result.
 */
package com.brivitra.patientengagement.core.mychartweb

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEUser
import com.brivitra.patientengagement.core.webservice.IWebService
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal object WebSessionWebServiceAPI {
    /**
     * rawValue is the string sent as the token type; createWebService chooses the entry, and the
     * MyChart URL requests always use MobileJump.
     */
    private enum class LoginTokenAccessType(val rawValue: String) {
        Standard("7"),
        FullSite("4"),
        MobileJump("2")
    }

    /**
     * One generated service interface, created when this object is first used and shared by every
     * request built here.
     */
    private val webServiceApi: IWebSessionWebServiceAPI = GeneratedWebSessionWebServiceAPI.create()

    @JvmStatic
    fun createWebService(
        mChartWebArgs: MyChartWebArgs,
        peOrganizationInfo: PEOrganizationInfo?,
        useH2GMYChartFullSiteAccessToken: Boolean,
        usePinchToZoomTokenType: Boolean
    ): IWebService<GetLoginTokenResponse>? {
        // With no user no request is built, so the async wrapper returns null without running
        // anything.
        if (mChartWebArgs.getUserContext().user == null) {
            return null
        }
        // toMutableList makes a new list, so the additions below don't alter the caller's
        // parameters; a null parameter list starts empty.
        val urlParams: MutableList<Parameter?> = mChartWebArgs.getParameters()?.toMutableList() ?: mutableListOf<Parameter?>()
        urlParams.add(Parameter("GenericMOViewVersion", "11.3.2"))

        // The SAML token is added only when the authentication component is registered and returns
        // a non-null token.
        ComponentAPIProvider.getComponentAPI<IAuthenticationComponentAPI>(
            ComponentAPIKey.Authentication,
            IAuthenticationComponentAPI::class.java
        )
            ?.getSamlToken()?.let {
                urlParams.add(Parameter("samltoken", it))
            }

        // lang is always sent, as an empty string when there is no user or locale.
        urlParams.add(Parameter("lang", mChartWebArgs.getUserContext().getUser()?.getCommandLocaleString() ?: ""))

        // Full-site access wins over pinch-to-zoom: (true, true) gives FullSite, (false, true)
        // gives Standard, and (false, false) gives MobileJump.
        val tokenType: LoginTokenAccessType = when {
            useH2GMYChartFullSiteAccessToken -> LoginTokenAccessType.FullSite
            usePinchToZoomTokenType -> LoginTokenAccessType.Standard
            else -> LoginTokenAccessType.MobileJump
        }

        // All three branches pass the same token type and website name. When the organization info
        // is null they pass false, an empty ID and false.
        val webService: IWebService<GetLoginTokenResponse> = when {
            mChartWebArgs.getPatientContext() != null ->  webServiceApi.getLoginTokenForPatient(
                mChartWebArgs.getPatientContext(), mChartWebArgs.getTarget(), urlParams,
                tokenType.rawValue,
                mChartWebArgs.getUserContext().organization?.getWebsiteName() ?: "",
                peOrganizationInfo?.isExternal ?: false, peOrganizationInfo?.organizationID ?: "",
                peOrganizationInfo?.isOrganizationFlagSet() ?: false
            )
            mChartWebArgs.getOrganizationContext() != null -> webServiceApi.getLoginTokenForOrganization(
                mChartWebArgs.getOrganizationContext(), mChartWebArgs.getTarget(), urlParams,
                tokenType.rawValue,
                mChartWebArgs.getUserContext().organization?.getWebsiteName() ?: "",
                peOrganizationInfo?.isExternal ?: false, peOrganizationInfo?.organizationID ?: "",
                peOrganizationInfo?.isOrganizationFlagSet() ?: false
            )
            else -> webServiceApi.getLoginTokenForUser(
                mChartWebArgs.getUserContext(), mChartWebArgs.getTarget(), urlParams,
                tokenType.rawValue,
                mChartWebArgs.getUserContext().organization?.getWebsiteName() ?: "",
                peOrganizationInfo?.isExternal ?: false, peOrganizationInfo?.organizationID ?: "",
                peOrganizationInfo?.isOrganizationFlagSet() ?: false
            )
        }
        // Every login token service returned here is flagged as a background request before the
        // caller sees it.
        webService.setBackgroundRequest(true)

        return webService;
    }

    /**
     * With only the args given, the defaults ask for a MobileJump token and send no organization
     * details.
     */
    internal suspend fun getLoginTokenAsync(
        mChartWebArgs: MyChartWebArgs,
        peOrganizationInfo: PEOrganizationInfo? = null,
        useH2GMYChartFullSiteAccessToken: Boolean = false,
        usePinchToZoomTokenType: Boolean = false
    ): GetLoginTokenResponse? {

        // A null builder result leaves the block early with null, before any listener is attached.
        return withContext(Dispatchers.IO) {
            val webService = this@WebSessionWebServiceAPI.createWebService(
                mChartWebArgs, peOrganizationInfo,
                useH2GMYChartFullSiteAccessToken,
                usePinchToZoomTokenType
            ) ?: return@withContext null

            // The timeout is set before run() so that it applies to this request.
            webService.setTimeout(3000)
            // Suspends until a listener fires. Completion resumes with the response, which may
            // itself be null, so both failure and an empty response reach the caller as null.
            return@withContext suspendCoroutine { continuation ->
                webService.setCompleteListener(
                    object : OnWebServiceCompleteListener<GetLoginTokenResponse> {
                        override fun onWebServiceComplete(wsResponse: GetLoginTokenResponse?) {
                            continuation.resume(wsResponse)
                        }
                    }).setErrorListener(
                    object : com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener {
                        override fun onWebServiceError(e: WebServiceFailedException) {
                            // The exception is dropped here and is not logged or rethrown.
                            continuation.resume(null)
                        }
                    }).run()
            }
        }
    }

    /**
     * Built like createWebService, but always with the MobileJump token type and without the SAML
     * token, organization info or background flag.
     */
    @JvmStatic
    fun createMyChartUrlService(mChartWebArgs: MyChartWebArgs): IWebService<GetMyChartUrlResponse>? {
        if (mChartWebArgs.getUserContext().user == null) {
            return null
        }
        // A new list again, so the version and lang additions stay local.
        val urlParams = mChartWebArgs.getParameters()?.toMutableList() ?: mutableListOf<Parameter?>()
        urlParams.add(Parameter("GenericMOViewVersion", "11.3.2"))

        val user: IPEUser? = mChartWebArgs.getUserContext().getUser()
        urlParams.add(Parameter("lang", user?.getCommandLocaleString() ?: ""))
        val organization: IPEOrganization? = mChartWebArgs.getUserContext().getOrganization()
        val websiteName = organization?.getWebsiteName() ?: ""
        // Same precedence as the login token request: patient, then organization, then user.
        return when {
            mChartWebArgs.getPatientContext() != null -> webServiceApi.getMyChartUrlForPatient(
                mChartWebArgs.getPatientContext(), mChartWebArgs.getTarget(), websiteName,
                LoginTokenAccessType.MobileJump.rawValue, urlParams
            )
            mChartWebArgs.getOrganizationContext() != null -> webServiceApi.getMyChartUrlForOrganization(
                mChartWebArgs.getOrganizationContext(),
                mChartWebArgs.getTarget(),
                websiteName,
                LoginTokenAccessType.MobileJump.rawValue,
                urlParams
            )
            else -> webServiceApi.getMyChartUrlForUser(
                mChartWebArgs.getUserContext(),
                mChartWebArgs.getTarget(),
                websiteName,
                LoginTokenAccessType.MobileJump.rawValue,
                urlParams
            )
        }
    }

    /**
     * The argument is nullable, but the !! below throws NullPointerException inside withContext
     * when it is null, and withContext rethrows that exception to the caller.
     */
    internal suspend fun requestMyChartUrlAsync(mChartWebArgs: MyChartWebArgs?): GetMyChartUrlResponse? {
        return withContext(Dispatchers.IO) {
            val webService = this@WebSessionWebServiceAPI.createMyChartUrlService(mChartWebArgs!!)
                ?: return@withContext null

            // Uses the same timeout and listener bridging as getLoginTokenAsync, and errors again
            // come back as null.
            webService.setTimeout(3000)
            return@withContext suspendCoroutine { continuation ->
                webService.setCompleteListener(
                    object : OnWebServiceCompleteListener<GetMyChartUrlResponse> {
                        override fun onWebServiceComplete(wsResponse: GetMyChartUrlResponse?) {
                            continuation.resume(wsResponse)
                        }
                    }).setErrorListener(
                    object : com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener {
                        override fun onWebServiceError(e: WebServiceFailedException) {
                            continuation.resume(null)
                        }
                    }).run()
            }
        }
    }
}
