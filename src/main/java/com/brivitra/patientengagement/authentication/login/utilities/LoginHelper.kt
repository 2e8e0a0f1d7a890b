/*
 * Runs sign-in for an organization from the request through a chain of post-login steps and
 * reports the outcome as a login-event broadcast. A public entry point builds a LoginRequest and
 * calls performLogin, whose web-service callback passes the response to handleAuthResponse, which
 * either maps the status to a LoginResultCode through handleError or starts completeFullLogin.
 * completeFullLogin is entered again after each asynchronous step: a step returns true when it is
 * done or not needed, or starts work and returns false, and flags on the response's loginState
 * keep finished steps from running twice. The object-wide alreadyLoggingIn flag and one cached
 * broadcast receiver per step are shared across these passes. Separate helpers read the event
 * intent's extras and fill in missing names and icons for login menu features.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.graphics.Color
import androidx.core.graphics.drawable.DrawableCompat
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2022
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.authentication.login.models.TermsStatus
import com.brivitra.patientengagement.authentication.login.models.TwoFactorAuthenticationStatus
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation
import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.util.getApplicationComponentAPI
import com.brivitra.patientengagement.core.component.util.getAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.util.getMyChartRefComponentAPI
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.images.ImageLoader
import com.brivitra.patientengagement.core.images.LocalImageDataSource
import com.brivitra.patientengagement.core.images.PersonPhotoDataSource
import com.brivitra.patientengagement.core.model.ReportableIssue
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.utilities.nullIfFalse
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType
import java.io.Serializable

/** The application that hosts sign-in, if registered. */
internal fun getAuthHostingApi(): IAuthenticationComponentHostingApplication? =
    IAuthenticationComponentHostingApplication.getInstance()

/** The portal library's API, if registered. */
internal fun getMyChartRefApi(): IMyChartRefComponentAPI? = getMyChartRefComponentAPI()

/**
 * Helper class for logging in with webservice.
 */
object LoginHelper {

    // Extra keys of the login-event intent; sendLoginEvent writes them and getEventCode,
    // getResultCode, getOrgId, isTokenAuthEvent and getDeepLink read them, so a writer and its
    // reader must use the same key.
    private const val LOGIN_EVENT_CODE_KEY = "LoginHelper.LoginEventCode"
    private const val LOGIN_RESULT_CODE_KEY = "LoginHelper.LoginResultCode"
    private const val LOGIN_ORG_ID_KEY = "LoginHelper.OrgId"
    private const val LOGIN_IS_TOKEN_KEY = "LoginHelper.IsTokenLogin"
    private const val LOGIN_REPORTABLE_ISSUE_KEY = "LoginHelper.ReportableIssue"
    private const val LOGIN_DEEP_LINK_KEY = "LoginHelper.DeepLink"

    private const val LAUNCH_DEEP_LINK_KEY = "DeepLinkMainActivity_launchDeepLink"
    // SharedPreferences file and key where saveLastLoginOrg stores the organization identifier and
    // getLastLoginOrg reads it back.
    private const val LOGIN_LAST_ORG_PREFS = "LoginHelper_Prefs"
    private const val LOGIN_LAST_ORG_KEY = "LastLoginOrgId"

    // Set to true by performLogin once its checks pass, and cleared by handleError and by the
    // success branch of completeFullLogin. While it is true, a further performLogin call gets a
    // GENERIC_ERROR event. Only this object can assign it.
    @JvmStatic
    var alreadyLoggingIn: Boolean = false
        private set
    // Each receiver field caches at most one registered receiver for one pipeline step. The
    // matching reset method unregisters it and sets the field to null, and the matching get method
    // creates a receiver bound to the current response and request whenever the field is null.
    internal var brandingSettingsBroadcastReceiver: BroadcastReceiver? = null
    internal var pushNotificationSetupBroadcastReceiver: BroadcastReceiver? = null
    internal var mychartRefBroadcastReceiver: BroadcastReceiver? = null
    internal var secondaryLoginSetupBroadcastReceiver: BroadcastReceiver? = null
    internal var termsAndConditionsBroadcastReceiver: BroadcastReceiver? = null
    internal var passwordChangeBroadcastReceiver: BroadcastReceiver? = null
    internal var twoFactorAuthenticationBroadcastReceiver: BroadcastReceiver? = null
    // Deep link attached to the LOGIN_SUCCESS event. Before sending, completeFullLogin adds
    // DeepLinkOption.SwitchPersonContext to its flags; when it is null, the event carries no
    // deep-link extra.
    internal var deepLinkForLaunch: IDeepLink? = null

    /**
     * Login event codes, containing the result of the login.
     * These appear in the login event broadcast
     * and are keyed by [LOGIN_EVENT_CODE_KEY]
     */
    enum class LoginEventCode(val value: Int) {
        /**
         * Login not started yet or an unknown error occurred.
         */
        UNKNOWN(-1),

        /**
         * Login Started
         */
        START_LOGIN(1),

        /**
         * Login failed
         */
        LOGIN_ERROR(2),

        /**
         * Login was successful
         */
        LOGIN_SUCCESS(3);

        companion object {
            /**
             * Linear search over the constants, falling back to UNKNOWN. Example: 3 gives
             * LOGIN_SUCCESS, while 0 gives UNKNOWN because no constant carries 0.
             */
            fun fromInt(value: Int): LoginEventCode {
                return values().firstOrNull { it.value == value } ?: UNKNOWN
            }
        }
    }

    // Builds the enrollment or authentication intent for the two-factor step and launches it
    // through launchActivityForTwoFactorWorkflow, which registers the receiver for the two-factor
    // completion action. The authentication API is looked up here through ComponentAPIProvider,
    // not through getAuthHostingApi.
    private fun beginTwoFactorWorkflow(
        data: AuthenticateResponse,
        isEnrollmentRequired: Boolean,
        loginRequest: IAuthenticationComponentAPI.LoginRequest
    ) {
        // When the authentication component API or the user context is missing, this returns
        // without launching anything and without sending an event.
        val hostingApi = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI::class.java) ?: return
        val applicationComponentApi = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
        val userContext = applicationComponentApi?.userContext ?: return
        val context = getAppContext()

        // With the TWO_FACTOR_INFO_FOR_LOGIN entry in the 2022 feature set, or when enrollment is
        // required, the two-factor details come from a server call. Otherwise they are built
        // locally from loginData.
        val supports2022TwoFactor =
            data.userData.available2022Features.contains(EpicServicesAvailable2022.TWO_FACTOR_INFO_FOR_LOGIN)
        if (isEnrollmentRequired || supports2022TwoFactor) {
            // Asynchronous. The success callback casts the loaded object to ITwoFactorInformation
            // and picks the enrollment intent when enrollment is required, or the authentication
            // intent otherwise.
            hostingApi.loadTwoFactorInformation(userContext, {
                launchActivityForTwoFactorWorkflow(
                    data,
                    if (isEnrollmentRequired)
                        hostingApi.getIntentForTwoFactorEnrollment(context, userContext, it as IAuthenticationComponentAPI.ITwoFactorInformation)
                    else
                        hostingApi.getIntentForTwoFactorAuthentication(context, userContext, it as IAuthenticationComponentAPI.ITwoFactorInformation),
                    loginRequest
                )
            },
            {
                // A failed load ends the login with WEBSERVICE_ERROR, which resets app state and
                // clears alreadyLoggingIn.
                handleError(LoginResultCode.WEBSERVICE_ERROR, loginRequest)
            })
        } else {
            val allowed2fa = data.loginData.twoFactorAllowedDestinations
            // The allowed destinations arrive as one comma-separated string. Example: "email,sms"
            // becomes ["email", "sms"], and a null value becomes an empty array.
            val allowedDestinations = allowed2fa?.split(",") ?: emptyList()
            // Trusted devices are offered only when the organization allows them and
            // shouldHandleExpiredPassword is false. Example: allowTrustedDevices true,
            // PasswordExpired status and PASSWORD_SERVICES present gives false.
            launchActivityForTwoFactorWorkflow(
                data,
                hostingApi.getIntentForTwoFactorAuthentication(
                    context, userContext,
                    TwoFactorInformation(
                        allowedDestinations.toTypedArray(),
                        data.loginData.allowTrustedDevices && !shouldHandleExpiredPassword(data),
                        data.loginData.maskedEmail,
                        data.loginData.maskedPhone,
                    )
                ),
                loginRequest
            )
        }
    }

    // True only when the 2017 feature set lists PASSWORD_SERVICES. handleAuthResponse,
    // performPasswordExpired, populateOnboardingWorkflow and shouldHandleExpiredPassword all
    // decide the expired-password path through this check.
    private fun canHandleExpiredPassword(data: AuthenticateResponse): Boolean {
        val supports2017Password =
            data.userData.available2017Features.contains(EpicServicesAvailable2017.PASSWORD_SERVICES)
        return supports2017Password
    }

    // Gate run before any request is sent. Guest mode set to exactly true yields
    // EXPIRED_TEST_LIBRARY; a missing Application API or a false flag yields SUCCESS.
    private fun canPerformLogin(): LoginResultCode {
        val applicationApi = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
        return if (applicationApi?.isGuestModeEnabled == true)
            LoginResultCode.EXPIRED_TEST_LIBRARY
        else
            LoginResultCode.SUCCESS
    }

    // Returns true when the caller must stop because handleError has already sent the error event.
    // A missing hosting application counts as such a stop.
    private fun cleanupAndBlockSecondaryLoginIfNecessary(loginRequest: IAuthenticationComponentAPI.LoginRequest): Boolean {
        val hostingApi = getAuthHostingApi()
        if (hostingApi == null) {
            handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
            return true
        }

        // The entry's branding work runs before the block check, so it also happens for requests
        // that end up blocked. Without the secondary-login feature the full branding is loaded;
        // with it, the logo and the branding are each applied only when passcode or biometric
        // login respectively is unavailable.
        if (!hostingApi.isSecondaryLoginFeatureAvailable) {
            loginRequest.getEntry().loadBranding(getAppContext())
        } else {
            if (!hostingApi.isPasscodeLoginFeatureAvailable) {
                loginRequest.getEntry().loadLogo(getAppContext())
            }
            if (!hostingApi.isBiometricLoginFeatureAvailable) {
                loginRequest.getEntry().applyBranding(getAppContext())
            }
        }

        // Password and token logins carry no secondary method, so there is nothing to block and
        // the pipeline continues.
        if (!loginRequest.getSecondaryMethod().isPresent)
            return false

        val method = loginRequest.getSecondaryMethod().get()
        // The && pairs bind before ||, so the result is (PASSCODE and passcode unavailable) or
        // (BIOMETRIC and biometric unavailable). Example: BIOMETRIC with biometric login turned
        // off by the organization gives true.
        val shouldBlock = method == IMyChartRefComponentAPI.SecondaryLoginMethod.PASSCODE
                && !hostingApi.isPasscodeLoginFeatureAvailable ||
                method == IMyChartRefComponentAPI.SecondaryLoginMethod.BIOMETRIC
                && !hostingApi.isBiometricLoginFeatureAvailable
        if (shouldBlock) {
            handleError(LoginResultCode.SECONDARY_LOGIN_METHOD_DISABLED_BY_ORGANIZATION, loginRequest)
        }

        return shouldBlock
    }

    // Runs the post-login steps in a fixed order and is called again each time an asynchronous
    // step finishes. Each step returns true to continue or false to stop this pass. Steps finished
    // earlier are skipped through loginState flags, so a later pass resumes at the first step not
    // yet done.
    internal fun completeFullLogin(data: AuthenticateResponse, loginRequest: IAuthenticationComponentAPI.LoginRequest) {
        // These calls come before the first step check, so they run on every pass, including every
        // re-entry after an asynchronous step.
        WebSessionManager.disableDirectUrlCache()
        getApplicationComponentAPI()?.notifyAppBackgrounded()

        saveLastLoginOrg(getAppContext())

        // Order matters. The custom strings and branding are loaded before the two-factor,
        // password, terms and setup screens, and patient access is loaded before the terms step
        // and the image preload that reads the user context.
        if (!loadCustomStrings(data, loginRequest)) {
            return
        }

        if (!performLoadBrandingSettings(data, loginRequest)) {
            return
        }

        // onEntrySelected is skipped only when isFingerprintEnabled is exactly true. Like the
        // calls above, it repeats on each pass.
        if (getApplicationComponentAPI()?.isFingerprintEnabled != true) {
            getApplicationComponentAPI()
                ?.onEntrySelected(getAppContext(), loginRequest.getEntry())
        }

        if (!performTwoFactor(data, loginRequest)) {
            return
        }

        if (!performPasswordExpired(data, loginRequest)) {
            return
        }

        if (!getInitialPatientAccess(data, loginRequest)) {
            return
        }

        // Not a gate: it runs once per response, through its own flag, and never stops the pass.
        preloadPatientAndUserImages(data)
        
        if (!performTermsAndConditions(data, loginRequest)) {
            return
        }

        if (!getFullPatientAccess(data, loginRequest)) {
            return
        }

        if (!performMyChartRefAsyncLogin(data, loginRequest)) {
            return
        }

        if (!performSecondaryLoginSetup(data, loginRequest)) {
            return
        }

        if (!performMMFCMPushNotificationSetup(data, loginRequest)) {
            return
        }
        // This step always returns true; its web call finishes after the pipeline has moved on.
        if (!performOIDCFederatedLogoutUrlIfNeeded(data, loginRequest)) {
            return
        }

        // Final step. The hosting application has to accept the completed login; if it is missing
        // or returns false, the login ends with GENERIC_ERROR.
        val appHostingApi = IAuthenticationComponentHostingApplication.getInstance()
        if (appHostingApi?.handleLoginCompleted(getAppContext()) == true) {
            // The SAML token is stored only when nullIfBlank gives a non-null value for it.
            StringUtils.nullIfBlank(data.loginData.samlToken)?.let {
                SamlSessionManager.setSamlToken(it)
            }

            deepLinkForLaunch?.let { it.setFlags(it.flags + DeepLinkOption.SwitchPersonContext) }

            // The passcode attempt count is cleared only on a completed login, not after the first
            // authentication response.
            ComponentAPIProvider.getComponentAPI(
                ComponentAPIKey.MyChartRef,
                IMyChartRefComponentAPI::class.java
            )?.clearPasscodeAttempts()

            // The success event is sent before alreadyLoggingIn is cleared, so a new login started
            // by a listener of this broadcast is still refused.
            sendLoginEvent(LoginEventCode.LOGIN_SUCCESS, null, loginRequest, null, deepLinkForLaunch)
            alreadyLoggingIn = false
            return
        }

        handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
    }

    // Throws IllegalStateException when the Application component API or its appContext is null,
    // so every step that calls this requires that component to be registered.
    private fun getAppContext(): Context {
        return ComponentAPIProvider.getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)?.appContext
            ?: throw IllegalStateException("IApplicationComponentAPI::getAppContext is null!")
    }

    // Returns the cached receiver or creates one bound to this response and request. Callers reset
    // first, because a receiver left from an earlier pass would otherwise be returned with its old
    // data. @Synchronized locks the LoginHelper object, which the reset methods also lock.
    @Synchronized
    private fun getBrandingSettingsBroadcastReceiver(
        data: AuthenticateResponse,
        loginRequest: IAuthenticationComponentAPI.LoginRequest
    ): BroadcastReceiver {
        return brandingSettingsBroadcastReceiver ?: BrandingSettingsBroadcastReceiver(data, loginRequest).also {
            brandingSettingsBroadcastReceiver = it
        }
    }

    /**
     * Gets a [IDeepLink] object from the [intent]
     * returns null if no deep link available
     */
    @JvmStatic
    fun getDeepLink(intent: Intent?): IDeepLink? {
        // A null intent, or one without the extra, gives null.
        return intent?.getSerializableExtraCompat(LOGIN_DEEP_LINK_KEY, IDeepLink::class.java)
    }

    /**
     * Gets the LoginEventCode from the [intent]
     * returns [LoginEventCode.UNKNOWN] if no code found.
     */
    @JvmStatic
    fun getEventCode(intent: Intent?): LoginEventCode {
        // A null intent or a missing extra falls back to UNKNOWN's value. Example: an extra of 1
        // gives START_LOGIN.
        val eventCode = intent?.getIntExtra(LOGIN_EVENT_CODE_KEY, LoginEventCode.UNKNOWN.value)
            ?: LoginEventCode.UNKNOWN.value
        return LoginEventCode.fromInt(eventCode)
    }

    // Returns true in every case except a missing organization. Any remote proxy follow-up is
    // started here without waiting for it.
    private fun getFullPatientAccess(
        response: AuthenticateResponse,
        loginRequest: IAuthenticationComponentAPI.LoginRequest
    ): Boolean {
        if (response.loginState.fullPatientAccessDone) {
            return true
        }
        // The flag is set before any check, so the follow-up request starts at most once per
        // response even though completeFullLogin passes here again.
        response.loginState.fullPatientAccessDone = true
        // When the user holds the PROXYACCESS security point, the result of nullIfFalse is
        // non-null and no follow-up is needed.
        val hasPatientFullAccess = response.userData.hasSecurityPoint("PROXYACCESS").nullIfFalse() != null
        if (hasPatientFullAccess) {
            return true
        }

        val organizationContext = ContextProvider.getInstance().organizationContext
        val organization = organizationContext?.organization
        // Without an organization context the login ends with GENERIC_ERROR, and false stops the
        // pass.
        if (organization == null) {
            handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
            return false
        }
        val hasLocationPermission = getMyChartRefComponentAPI()?.isLocationEnabled(getAppContext()) == true
        val isRemoteProxyAccessAvailable = organization
            .isFeatureAvailable(SupportedFeature.REMOTE_PROXY_ACCESS)
        val isRemoteProxyAccessWorkFlowRequested =
            isRemoteProxyAccessAvailable && response.loginData.remoteProxyFollowUpRequired
        // All three conditions must hold: the organization offers REMOTE_PROXY_ACCESS, the server
        // asked for a follow-up, and location is enabled.
        if (isRemoteProxyAccessWorkFlowRequested && hasLocationPermission) {
            getAuthenticationComponentAPI()?.getFullFeatureAccessInformation(getAppContext(), null)
        }
        return true
    }

    // Loads the patients the user can access. It returns true when no request is needed, or false
    // after starting the request, whose success callback calls completeFullLogin again.
    private fun getInitialPatientAccess(
        data: AuthenticateResponse,
        loginRequest: IAuthenticationComponentAPI.LoginRequest
    ): Boolean {
        if (data.loginState.isGetPatientAccessDone) {
            return true
        }

        // The flag is set before the user is appended, so the pass after the request does not add
        // the user a second time.
        data.loginState.isGetPatientAccessDone = true
        val userData = data.userData
        if (userData.isPatient) {
            val list = userData.patientData
            // A JSON-tree round trip through a Gson instance for the user data's class turns the
            // user record into a MyChartPatient, which is added to the patient list.
            val gson = GsonUtil.createGsonFor(userData::class.java)
            list.add(gson.fromJson(gson.toJsonTree(userData), MyChartPatient::class.java))
        }

        // No additional webservice calls are needed without Proxy Access
        if(!userData.featureInformation.featureEnabled("ProxyAccess")) {
            // Without the ProxyAccess feature, the hosting application receives a list holding
            // only the user, or an empty list when the user is not a patient.
            getAuthHostingApi()?.onPatientsLoaded(userData.patientData)
            return true
        }

        val userContext = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)?.userContext
        val hasLocationPermission = getMyChartRefApi()?.isLocationEnabled(getAppContext()) == true
        // The follow-up flag is true only when the 2024 feature set includes REMOTE_PROXY_ACCESS,
        // the server asked for a follow-up, and location is enabled.
        val canDoRemoteProxyAccessFollowUp: Boolean = userData
            .available2024Features
            .contains(EpicServicesAvailable2024.REMOTE_PROXY_ACCESS) &&
                data.loginData.remoteProxyFollowUpRequired &&
                hasLocationPermission

        // userContext may be null here; it is passed to the request unchanged.
        GeneratedLoginWebServiceAPI.getApi().getPatientAccesses(
            userContext,
            true,
            canDoRemoteProxyAccessFollowUp
        )
            .onSuccess {
                // A null result is treated as no extra patients, so the list keeps the entries
                // added above.
                userData.patientData.addAll(it ?: emptyList())
                getAuthHostingApi()?.onPatientsLoaded(userData.patientData)

                // it is recursive and will check the next step in the pipeline.
                completeFullLogin(data, loginRequest)
            }

            .onFailure {
                // A failed request ends the login with WEBSERVICE_ERROR; the pipeline is not
                // resumed.
                handleError(LoginResultCode.WEBSERVICE_ERROR, loginRequest)
            }
            .run()

        // False stops the current pass; the login continues from the onSuccess callback above.
        return false
    }

    /**
     * Gets the last organization ID used at login.
     */
    @JvmStatic
    fun getLastLoginOrg(context: Context?): String? {
        // Null when the context is null or saveLastLoginOrg has not stored an identifier yet.
        return context?.getSharedPreferences(LOGIN_LAST_ORG_PREFS, Context.MODE_PRIVATE)
            ?.getString(LOGIN_LAST_ORG_KEY, null)
    }

    // Same cache-or-create pattern as the branding receiver, for the receiver of the async login
    // tasks completion action.
    @Synchronized
    private fun getMyChartRefBroadcastReceiver(
        data: AuthenticateResponse,
        loginRequest: IAuthenticationComponentAPI.LoginRequest
    ): BroadcastReceiver {
        return mychartRefBroadcastReceiver ?: MyChartRefBroadcastReceiver(data, loginRequest).also {
            mychartRefBroadcastReceiver = it
        }
    }

    /**
     * Gets the organization ID from the [intent], assumes intent is from the login event broadcast
     */
    @JvmStatic
    fun getOrgId(intent: Intent?): String? {
        // Holds the orgId of the request's entry, written by sendLoginEvent.
        return intent?.getStringExtra(LOGIN_ORG_ID_KEY)
    }

    // Same cache-or-create pattern, for the password change completion receiver.
    @Synchronized
    private fun getPasswordChangeBroadcastReceiver(
        data: AuthenticateResponse,
        loginRequest: IAuthenticationComponentAPI.LoginRequest
    ): BroadcastReceiver {
        return passwordChangeBroadcastReceiver ?: PasswordChangeBroadcastReceiver(data, loginRequest).also {
            passwordChangeBroadcastReceiver = it
        }
    }

    // Same cache-or-create pattern, for the push notification setup completion receiver.
    @Synchronized
    private fun getPushNotificationSetupBroadcastReceiver(
        data: AuthenticateResponse,
        loginRequest: IAuthenticationComponentAPI.LoginRequest
    ): BroadcastReceiver {
        if (pushNotificationSetupBroadcastReceiver == null) {
            pushNotificationSetupBroadcastReceiver =
                PushNotificationSetupBroadcastReceiver(data, loginRequest)
        }
        // The field was assigned just above while holding the object's lock, which the reset
        // method also takes.
        return pushNotificationSetupBroadcastReceiver!!
    }

    /**
     * Gets the LoginResultCode from the [intent]
     * returns [LoginResultCode.UNKNOWN] if no code found.
     */
    @JvmStatic
    fun getResultCode(intent: Intent?): LoginResultCode {
        // A null intent or a missing extra falls back to UNKNOWN's value before
        // LoginResultCode.fromInt is applied.
        val resultCode = intent?.getIntExtra(LOGIN_RESULT_CODE_KEY, LoginResultCode.UNKNOWN.value)
            ?: LoginResultCode.UNKNOWN.value
        return LoginResultCode.fromInt(resultCode)
    }

    // Same cache-or-create pattern, for the secondary login setup completion receiver.
    @Synchronized
    private fun getSecondaryLoginSetupBroadcastReceiver(
        data: AuthenticateResponse,
        loginRequest: IAuthenticationComponentAPI.LoginRequest
    ): BroadcastReceiver {
        return secondaryLoginSetupBroadcastReceiver ?: SecondaryLoginSetupBroadcastReceiver(data, loginRequest).also {
            secondaryLoginSetupBroadcastReceiver = it
        }
    }

    // Same cache-or-create pattern, for the terms and conditions completion receiver.
    @Synchronized
    private fun getTermsAndConditionsBroadcastReceiver(
        data: AuthenticateResponse,
        loginRequest: IAuthenticationComponentAPI.LoginRequest
    ): BroadcastReceiver {
        return termsAndConditionsBroadcastReceiver ?: TermsAndConditionsBroadcastReceiver(data, loginRequest).also {
            termsAndConditionsBroadcastReceiver = it
        }
    }

    // Same cache-or-create pattern, for the two-factor completion receiver.
    @Synchronized
    private fun getTwoFactorAuthenticationBroadcastReceiver(
        data: AuthenticateResponse,
        loginRequest: IAuthenticationComponentAPI.LoginRequest
    ): BroadcastReceiver {
        return twoFactorAuthenticationBroadcastReceiver ?: TwoFactorAuthenticationBroadcastReceiver(data, loginRequest).also {
            twoFactorAuthenticationBroadcastReceiver = it
        }
    }

    // First handler of a server response. A read-only server, a missing hosting application or a
    // failing status ends in handleError; a success, or an expired password that can be handled,
    // goes on to completeFullLogin.
    private fun handleAuthResponse(response: AuthenticateResponse, loginRequest: IAuthenticationComponentAPI.LoginRequest) {
        val serverData = response.serverData
        val userData = response.userData

        // Checked before the status, so a read-only server gives READ_ONLY_SERVER even when the
        // credentials were accepted.
        if (serverData.readOnlyServer) {
            handleError(LoginResultCode.READ_ONLY_SERVER, loginRequest)
            return
        }

        val appHostingApi = IAuthenticationComponentHostingApplication.getInstance()
        if (appHostingApi == null) {
            handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
            return
        }

        val resultCode = response.loginStatus
        when (resultCode) {
            // An expired password shares the success path only when password services exist and
            // the login did not use a device token.
            LoginStatus.Success, LoginStatus.PasswordExpired -> {
                if (resultCode == LoginStatus.PasswordExpired) {
                    val canHandlePasswordExpired = canHandleExpiredPassword(response)
                    // Device-token logins cannot change a password. With password services the
                    // user is sent back to password login (MUST_USE_PASSWORD); without them the
                    // entry's branding is loaded and SECONDARY_LOGIN_PASSWORD_CHANGED is reported.
                    if (loginRequest.getAuthType() == IAuthenticationComponentAPI.LoginRequest.AuthType.DEVICE_TOKEN) {
                        when {
                            canHandlePasswordExpired -> {
                                handleError(LoginResultCode.MUST_USE_PASSWORD, loginRequest)
                            }
                            else -> {
                                loginRequest.getEntry().loadBranding(getAppContext())
                                handleError(LoginResultCode.SECONDARY_LOGIN_PASSWORD_CHANGED, loginRequest)
                            }
                        }
                        return
                    }

                    // For password and token logins, an expired password without password services
                    // ends with PASSWORD_EXPIRED.
                    if (!canHandlePasswordExpired) {
                        handleError(LoginResultCode.PASSWORD_EXPIRED, loginRequest)
                        return
                    }
                }

                // The request's username is used when nullIfBlank gives null for the server's
                // username.
                userData.username = StringUtils.nullIfBlank(userData.username) ?: loginRequest.getUsername()
                // The hosting application is told about the initial login before the onboarding
                // steps are listed and before the post-login steps start.
                appHostingApi.onInitialLoginCompleted(getAppContext(), response, loginRequest.getEntry(), loginRequest.getAuthType())
                populateOnboardingWorkflow(response)
                // A blocked secondary method stops here; its error event has already been sent.
                if (cleanupAndBlockSecondaryLoginIfNecessary(loginRequest)) {
                    return
                }
                completeFullLogin(response, loginRequest)
            }

            // A failed login chooses the code in this order. Example: canRedirectToPasswordReset
            // true with a reset workflow that cannot be launched gives
            // MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET, even when maxPasswordResetTriesReached is also
            // true.
            LoginStatus.Failed -> {
                handleError(
                    when {
                        response.loginData.canRedirectToPasswordReset ->
                            if (appHostingApi.canLaunchResetPasswordWorkflow(getAppContext(), loginRequest.getEntry()))
                                LoginResultCode.MAX_PASSWORD_EXCEEDED_CAN_RESET
                            else
                                LoginResultCode.MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET
                        response.loginData.maxPasswordResetTriesReached ->
                            LoginResultCode.MAX_PASSWORD_RESET_TRIES_REACHED
                        else ->
                            LoginResultCode.getCodeForStatus(resultCode)
                    },
                    loginRequest
                )
            }

            // For a device-token login the entry's branding is loaded before the error; any other
            // auth type gets the code mapped from the status.
            LoginStatus.SecondaryLoginPasswordChanged -> {
                if (loginRequest.getAuthType() == IAuthenticationComponentAPI.LoginRequest.AuthType.DEVICE_TOKEN) {
                    loginRequest.getEntry().loadBranding(getAppContext())
                    handleError(LoginResultCode.SECONDARY_LOGIN_PASSWORD_CHANGED, loginRequest)
                } else {
                    handleError(LoginResultCode.getCodeForStatus(resultCode), loginRequest)
                }
            }

            LoginStatus.SecondaryLoginInvalidAuthToken,
            LoginStatus.SecondaryLoginDeviceInActive,
            LoginStatus.SecondaryLoginUnknownError,
            LoginStatus.SecondaryLoginDeviceNotFound,
            LoginStatus.SecondaryLoginDisabledByOrganization -> {
                // The library's error display is shown unless the build is a debug build. A
                // missing Application API counts as a non-debug build.
                if (getApplicationComponentAPI()?.isDebugBuild != true){
                    getMyChartRefApi()?.showError(getAppContext(), loginRequest.getEntry().orgId)
                }
                handleError(LoginResultCode.getCodeForStatus(resultCode), loginRequest)
            }

            else -> {
                // Every other status is mapped through LoginResultCode.getCodeForStatus.
                handleError(LoginResultCode.getCodeForStatus(resultCode), loginRequest)
            }
        }
    }

    // Ends a login attempt: it resets the app state, broadcasts LOGIN_ERROR with the result code
    // and an optional issue, and clears alreadyLoggingIn. It always returns false, which matches
    // the stop value of the step methods. Example: NETWORK_NOT_AVAILABLE produces an intent with
    // event code 2, that result code's value, the entry's org id and the token flag.
    internal fun handleError(
        code: LoginResultCode,
        loginRequest: IAuthenticationComponentAPI.LoginRequest,
        issue: ReportableIssue? = null
    ): Boolean {
        getApplicationComponentAPI()?.resetAppState()
        sendLoginEvent(LoginEventCode.LOGIN_ERROR, hashMapOf(LOGIN_RESULT_CODE_KEY to code.value), loginRequest, issue, null)
        alreadyLoggingIn = false
        return false
    }

    /**
     * For intents sent with the login event broadcast, determines if the login occurred via token or username/password.
     */
    @JvmStatic
    fun isTokenAuthEvent(intent: Intent) = intent.getBooleanExtra(LOGIN_IS_TOKEN_KEY, false)

    // Starts the two-factor activity and waits for the completion broadcast; the pipeline resumes,
    // if at all, from the receiver bound here to data and loginRequest.
    private fun launchActivityForTwoFactorWorkflow(
        data: AuthenticateResponse,
        intent: Intent,
        loginRequest: IAuthenticationComponentAPI.LoginRequest
    ) {

        // Reset comes before get, so the old receiver is unregistered and a new one bound to this
        // response is created instead of the cached one being reused.
        resetTwoFactorAuthenticationBroadcastReceiver()
        BroadcastManager.registerReceiver(
            getAppContext(),
            getTwoFactorAuthenticationBroadcastReceiver(data, loginRequest),
            "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TWO_FACTOR_COMPLETE"
        )

        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK // calling non-activity context for activity
        getAppContext().startActivity(intent)
    }

    // Returns true once the strings are loaded. Otherwise it starts the load and returns false;
    // the callback sets the flag and calls completeFullLogin again on success, or ends with
    // GENERIC_ERROR.
    private fun loadCustomStrings(data: AuthenticateResponse, loginRequest: IAuthenticationComponentAPI.LoginRequest): Boolean {
        return if (data.loginState.isCustomStringsLoadingDone) {
            true
        } else {
            getAuthHostingApi()?.loadCustomStrings {
                if (it) {
                    data.loginState.isCustomStringsLoadingDone = true
                    completeFullLogin(data, loginRequest)
                } else {
                    handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
                }
            }
            false
        }
    }

    /**
     * Starts device token login using the [org] information.
     * @param username The username for device token login
     * @param isBiometric True if the login is from biometric.  False if the login is from the PIN.
     */
    @JvmStatic
    fun performDeviceTokenLogin(
        org: OrganizationLogin?,
        username: String?,
        deviceToken: String?,
        isBiometric: Boolean
    ) {
        // A null organization returns without a request or any event.
        org ?: return

        // The attempt type recorded on the organization follows the flag: true gives Biometric,
        // false gives Passcode.
        org.lastAttemptType = when(isBiometric) {
            true -> OrganizationLogin.LoginAttemptType.Biometric
            false -> OrganizationLogin.LoginAttemptType.Passcode
        }

        // The secondary method passed here is what cleanupAndBlockSecondaryLoginIfNecessary later
        // checks against the organization's settings.
        performLogin(
            IAuthenticationComponentAPI.LoginRequest(
                org.phonebookEntry,
                username,
                deviceToken,
                IAuthenticationComponentAPI.LoginRequest.AuthType.DEVICE_TOKEN,
                false,
                false,
                if (isBiometric) {
                    IMyChartRefComponentAPI.SecondaryLoginMethod.BIOMETRIC
                } else {
                    IMyChartRefComponentAPI.SecondaryLoginMethod.PASSCODE
                }
            )
        )
    }

    // Starts the branding tasks and returns false. This method never sets
    // isBrandingSettingsLoadedDone, so the step repeats on every pass until that flag is set
    // elsewhere.
    private fun performLoadBrandingSettings(
        data: AuthenticateResponse,
        loginRequest: IAuthenticationComponentAPI.LoginRequest
    ): Boolean {
        if (data.loginState.isBrandingSettingsLoadedDone) {
            return true
        }

        // Reset before register, so a new pass gets a receiver bound to the current response and
        // request.
        resetBrandingSettingsBroadcastReceiver()
        BroadcastManager.registerReceiver(
            getAppContext(),
            getBrandingSettingsBroadcastReceiver(data, loginRequest),
            "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_BRANDING_SETTINGS_TASKS_COMPLETE"
        )

        // The receiver is registered before the tasks start, so a completion broadcast sent at
        // once is not missed.
        getAuthHostingApi()?.performLoadingBrandingTasks(getAppContext())
        return false
    }

    // Common path of all four public login methods. It refuses a second login, checks the gate,
    // announces START_LOGIN, then sends the request.
    private fun performLogin(loginRequest: IAuthenticationComponentAPI.LoginRequest) {
        // The error is sent directly rather than through handleError, so the running login keeps
        // its app state and its alreadyLoggingIn flag.
        if (alreadyLoggingIn) {
            sendLoginEvent(LoginEventCode.LOGIN_ERROR, hashMapOf(LOGIN_RESULT_CODE_KEY to LoginResultCode.GENERIC_ERROR.value), loginRequest, null, null)
            return
        }

        // A failed gate goes through handleError before the flag is set; handleError then clears a
        // flag that is already false.
        val errorCode = canPerformLogin()
        if (errorCode != LoginResultCode.SUCCESS) {
            handleError(errorCode, loginRequest)
            return
        }
        alreadyLoggingIn = true

        // START_LOGIN is broadcast before the request is sent, so listeners see it before any
        // result.
        sendLoginEvent(LoginEventCode.START_LOGIN, null, loginRequest, null, null)

        // For auto-login the entry is marked as a remembered login and its url is set to the
        // request's username.
        if (loginRequest.isAutoLogin()) {
            loginRequest.getEntry().setRememberedLogin(true)
            loginRequest.getEntry().url = loginRequest.getUsername()
        }

        // The success callback routes every response to handleAuthResponse; the failure callback
        // maps the exception type to a result code.
        LoginWebServiceAPI.getApi().performLogin(loginRequest,
            { handleAuthResponse(it, loginRequest) },
            {
                // Only unexpected errors become a ReportableIssue, which is reported and attached
                // to the error event; no network and too many requests map to fixed codes without
                // an issue.
                when (it.type) {
                    WebServiceExceptionType.NoNetworkConnectionError -> handleError(LoginResultCode.NETWORK_NOT_AVAILABLE, loginRequest)
                    WebServiceExceptionType.TooManyRequestsError -> handleError(LoginResultCode.SERVER_OVERLOAD, loginRequest)
                    else -> {
                        val issue = ReportableIssue(loginRequest.getEntry(), it, getAppContext())
                        issue.report()
                        handleError(LoginResultCode.WEBSERVICE_ERROR, loginRequest, issue)
                    }
                }
            }
        ).run()
    }

    // Push notification setup step. It returns true when setup is done, multi-org is explicitly
    // off, or the user has already seen the notifications onboarding; otherwise it launches the
    // setup activity and returns false.
    private fun performMMFCMPushNotificationSetup(
        data: AuthenticateResponse,
        loginRequest: IAuthenticationComponentAPI.LoginRequest
    ): Boolean {
        if (data.loginState.pushNotificationSetupSuccessful) { return true }

        // Only an explicit false skips the step; a missing Application API lets it continue.
        if (ComponentAPIProvider.getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)?.isMultiOrgEnabled == false ) {
            return true
        }

        if (getMyChartRefApi()?.hasUserViewedNotificationsOnboarding() == true) { return true }

        ComponentAPIProvider.getComponentAPI(ComponentAPIKey.Onboarding, IOnboardingComponentAPI::class.java)?.let { onboardingComponent ->

            val intent = onboardingComponent.getPushNotificationSetupActivityIntent(getAppContext())

            // Reset before register, for the same reason as in launchActivityForTwoFactorWorkflow.
            resetPushNotificationSetupBroadcastReceiver()

            BroadcastManager.registerReceiver(
                getAppContext(),
                getPushNotificationSetupBroadcastReceiver(data, loginRequest),
                "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_PUSH_NOTIFICATION_SETUP_COMPLETE"
            )

            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK // calling non-activity context for activity
            getAppContext().startActivity(intent)

            return false
        }

        // Without an Onboarding component the login ends with GENERIC_ERROR.
        handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
        return false
    }

    // Starts the hosting application's async login tasks and returns false until isAsyncLoginDone
    // is set outside this method; the receiver for the async-tasks completion action is registered
    // first.
    private fun performMyChartRefAsyncLogin(
        data: AuthenticateResponse,
        loginRequest: IAuthenticationComponentAPI.LoginRequest
    ): Boolean {
        if (data.loginState.isMyChartRefAsyncLoginDone) { return true }

        resetMyChartRefBroadcastReceiver()
        BroadcastManager.registerReceiver(
            getAppContext(),
            getMyChartRefBroadcastReceiver(data, loginRequest),
            "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_MY_CHART_REF_TASKS_COMPLETE"
        )
        getAuthHostingApi()?.performAsyncLoginTasks(getAppContext())
        return false
    }

    /**
     * Starts OAuth token login using the [org] information.
     * @param token The OAuth token to be used for login.
     */
    @JvmStatic
    fun performOAuthTokenLogin(org: OrganizationLogin?, token: String?) {
        // A null organization returns without any request or event. The request carries no
        // username, only the token.
        org ?: return

        org.lastAttemptType = OrganizationLogin.LoginAttemptType.OAuthToken

        performLogin(
            IAuthenticationComponentAPI.LoginRequest(
                org.phonebookEntry,
                null,
                token,
                IAuthenticationComponentAPI.LoginRequest.AuthType.OAUTH_TOKEN,
                false,
                false
            )
        )
    }


    // Once per response, and only for TOKEN logins, requests a federated logout url and stores any
    // non-blank one as the external logout override. It returns true in every case, including when
    // the request fails.
    private fun performOIDCFederatedLogoutUrlIfNeeded(
        data: AuthenticateResponse,
        loginRequest: IAuthenticationComponentAPI.LoginRequest,
    ): Boolean {
        if (data.loginState.oidcFederatedLogoutRequested) {
            return true
        }
        // The flag is set before the checks, so later passes return at once whatever the outcome
        // here.
        data.loginState.oidcFederatedLogoutRequested = true
        // Only AuthType.TOKEN qualifies; OAUTH_TOKEN, DEVICE_TOKEN and PASSWORD logins skip the
        // request.
        if (loginRequest.getAuthType() != IAuthenticationComponentAPI.LoginRequest.AuthType.TOKEN) {
            return true
        }

        val organization =
            ContextProvider.getInstance().organizationContext?.organization ?: return true

        // The user context is built from the organization and the first user of the organization
        // context; when there is none, the step is skipped.
        val userContext = ContextProvider.getInstance().getUserContext(
            ContextProvider.getInstance().organizationContext?.organization,
            ContextProvider.getInstance().organizationContext?.users?.firstOrNull()
        ) ?: return true

        // The request is sent only when the organization offers OIDC_FEDERATED_LOGOUT.
        if (!organization.isFeatureAvailable(SupportedFeature.OIDC_FEDERATED_LOGOUT)) {
            return true
        }
        // No failure handler is set, so a failed request leaves the logout url unchanged and does
        // not affect the login.
        GeneratedLoginWebServiceAPI
            .getApi()
            .getFederatedOIDCLogout(userContext)
            .onSuccess { response ->
                StringUtils.nullIfBlank(response.mobileLogoutUrl)?.let { logoutUrl ->
                    SamlSessionManager.setOverrideExternalLogoutUrl(logoutUrl)
                }
            }
            .run()

        return true
    }

    // Applies only to a PasswordExpired status with password services. It returns true once
    // passwordExpiredSuccessful is set; otherwise it launches the hosting application's password
    // change activity and returns false.
    private fun performPasswordExpired(data: AuthenticateResponse, loginRequest: IAuthenticationComponentAPI.LoginRequest): Boolean {
        if (data.loginStatus == LoginStatus.PasswordExpired && canHandleExpiredPassword(data)) {
            if (data.loginState.passwordExpiredSuccessful) {
                return true
            } else {
                // The receiver is reset and registered only when the hosting application provides
                // an intent.
                getAuthHostingApi()?.getPasswordChangeExpireActivity(getAppContext())?.let { intent ->
                    resetPasswordExpiredBroadcastReceiver()
                    BroadcastManager.registerReceiver(
                        getAppContext(),
                        getPasswordChangeBroadcastReceiver(data, loginRequest),
                        "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_PASSWORD_CHANGE_COMPLETE"
                    )
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK // calling non-activity context for activity
                    getAppContext().startActivity(intent)
                }
                return false
            }
        }
        return true
    }

    // Secondary login setup runs only with the HomePage entry in the 2019 feature set, when the
    // step is not yet done, no library session is active, and there are methods to set up.
    private fun performSecondaryLoginSetup(
        data: AuthenticateResponse,
        loginRequest: IAuthenticationComponentAPI.LoginRequest
    ): Boolean {
        if (!data.userData.available2019Features.contains(EpicServicesAvailable2019.HomePage)) {
            return true
        }
        if (data.loginState.secondaryLoginSetupSuccessful) {
            return true
        }
        if (getMyChartRefApi()?.isSessionActive() == true) {
            return true
        }
        // A missing library API makes this expression null, which counts as empty, so the step is
        // skipped.
        if (getMyChartRefApi()?.getAvailableSecondaryLoginMethodsToSetUp(getAppContext()).isNullOrEmpty()) {
            return true
        }

        ComponentAPIProvider.getComponentAPI(ComponentAPIKey.Onboarding, IOnboardingComponentAPI::class.java)?.let { onboardingComponent ->

            val intent = onboardingComponent.getSecondaryLoginSetupActivityIntent(getAppContext())
            // Reset before register, as in the other launch steps.
            resetSecondaryLoginSetupBroadcastReceiver()
            BroadcastManager.registerReceiver(
                getAppContext(),
                getSecondaryLoginSetupBroadcastReceiver(data, loginRequest),
                "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_SECONDARY_LOGIN_SETUP_COMPLETE",
            )

            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK // calling non-activity context for activity
            getAppContext().startActivity(intent)
            return false
        }

        // Without an Onboarding component the login ends with GENERIC_ERROR.
        handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
        return false
    }

    // Terms step. It returns true when the server status is DoNotShow or the terms were accepted;
    // otherwise it launches the terms activity and returns false.
    private fun performTermsAndConditions(
        data: AuthenticateResponse,
        loginRequest: IAuthenticationComponentAPI.LoginRequest
    ): Boolean {
        if (data.serverData.showTerms == TermsStatus.DoNotShow) {
            return true
        }

        if (data.loginState.termsAndConditionsSuccessful) {
            return true
        }

        ComponentAPIProvider.getComponentAPI(ComponentAPIKey.Onboarding, IOnboardingComponentAPI::class.java)?.let { onboardingComponent ->

            val loginEntry = loginRequest.getEntry()
            val intent = onboardingComponent.getOrgTermsConditionsActivityIntent(getAppContext())
            // The activity gets the entry's logo url and whether only the proxy disclaimer is
            // needed; ProxyDisclaimerOnly is true only for TermsStatus.ProxyDisclaimerOnly.
            intent.putExtra( "LogoURL", loginEntry.logoUrl )
            intent.putExtra("ProxyDisclaimerOnly", data.serverData.showTerms == TermsStatus.ProxyDisclaimerOnly)

            resetTermsAndConditionsBroadcastReceiver()
            BroadcastManager.registerReceiver(
                getAppContext(),
                getTermsAndConditionsBroadcastReceiver(data, loginRequest),
                "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TERMS_AND_CONDITIONS_COMPLETE"
            )

            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK // calling non-activity context for activity
            getAppContext().startActivity(intent)
            return false
        }

        // Without an Onboarding component the login ends with GENERIC_ERROR.
        handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
        return false
    }


    /**
     * Starts token login using the [org] information.
     * @param username The username for token login
     * @param token The token to be used for login.
     * @param usernameEncrypted True if [username] is already encrypted
     */
    @JvmStatic
    fun performTokenLogin(org: OrganizationLogin?, username: String?, token: String?, usernameEncrypted: Boolean) {
        // A null organization returns without any request or event; usernameEncrypted is passed
        // through to the request.
        org ?: return
        org.lastAttemptType = OrganizationLogin.LoginAttemptType.Token
        performLogin(
            IAuthenticationComponentAPI.LoginRequest(
                org.phonebookEntry,
                username,
                token,
                IAuthenticationComponentAPI.LoginRequest.AuthType.TOKEN,
                usernameEncrypted,
                false
            )
        )
    }

    // Returns true when two-factor is off, not required, or already passed. Otherwise it starts
    // the workflow, or fails, and returns false.
    private fun performTwoFactor(
        data: AuthenticateResponse,
        loginRequest: IAuthenticationComponentAPI.LoginRequest
    ): Boolean {
        when (data.loginData.twoFactorStatus) {
            TwoFactorAuthenticationStatus.Disabled,
            TwoFactorAuthenticationStatus.NotRequired -> {
                return true
            }
            // An Unknown status continues only when allowed destinations are present; null or
            // empty destinations end with GENERIC_ERROR and fall through to the false below.
            TwoFactorAuthenticationStatus.Unknown -> {
                val allowedDestinations = data.loginData.twoFactorAllowedDestinations
                if (allowedDestinations.isNullOrEmpty()) {
                    handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
                } else {
                    return true
                }
            }
            else -> {
                // Any other status, such as EnrollmentRequired, needs the workflow unless
                // twoFactorSuccessful is already set.
                if (data.loginState.twoFactorSuccessful) {
                    return true
                }
                val isEnrollment = data.loginData.twoFactorStatus == TwoFactorAuthenticationStatus.EnrollmentRequired
                beginTwoFactorWorkflow(data, isEnrollment, loginRequest)
            }
        }

        // Reached after the workflow starts or after handleError, so the pass stops in both cases.
        return false
    }

    /**
     * Starts username/password login using the [org] information.
     * @param username The username for password login
     * @param password The password to be used for login.
     * @param saveUsername True if the username should be saved for later.
     */
    @JvmStatic
    fun performUsernamePasswordLogin(org: OrganizationLogin?, username: String?, password: String?, saveUsername: Boolean) {
        // A null organization returns without any request or event; saveUsername is passed through
        // to the request.
        org ?: return
        org.lastAttemptType = OrganizationLogin.LoginAttemptType.UsernamePassword
        performLogin(
            IAuthenticationComponentAPI.LoginRequest(
                org.phonebookEntry,
                username,
                password,
                IAuthenticationComponentAPI.LoginRequest.AuthType.PASSWORD,
                false,
                saveUsername
            )
        )
    }

    // Adds a generic question-mark icon, tinted white, when the feature has no icon from either
    // source. A null context leaves the feature unchanged.
    private fun populateMissingIcon(context: Context?, feature: LoginFeature): LoginFeature {
        context ?: return feature

        // Both icon sources must be empty, so an icon from getIcon or from the icon property is
        // kept.
        if (feature.getIcon(context) == null && feature.icon == null) {
            val icon = LocalImageDataSource(context, R.drawable.wp_circle_with_question_mark)
            // The tint is applied only when the data source yields a drawable.
            icon.drawable?.let { DrawableCompat.setTint(it, Color.WHITE) }
            feature.setIcon(icon)
        }
        return feature
    }

    /**
     * Fills in missing information for [feature]
     */
    @JvmStatic
    fun populateMissingInfo(context: Context, feature: LoginFeature): LoginFeature {
        // A feature that already has a non-empty name and an icon from either source is returned
        // as it is.
        if (!StringUtils.isNullOrEmpty(feature.name) && (feature.getIcon(context) != null || feature.icon != null)) {
            return feature
        }

        // With no uri there is nothing to derive a name or icon from, so even a nameless feature
        // is returned unchanged.
        if (StringUtils.isNullOrEmpty(feature.uri)) {
            return feature
        }

        // The type decides the defaults. Example: a Mail feature with an empty name gets its
        // nativeAppUriTarget as the name; unlisted types only get the fallback icon.
        return when (feature.appUriType) {
            LoginFeature.AppUriType.FAQ -> populateMissingInfoForFAQ(context, feature)
            LoginFeature.AppUriType.Mail -> populateMissingInfoForMail(context, feature)
            LoginFeature.AppUriType.Phone, LoginFeature.AppUriType.SMS -> populateMissingInfoForPhone(context, feature)
            else -> populateMissingIcon(context, feature)
        }

    }

    /**
     * Fills in missing information for a FAQ feature [feature]
     */
    @JvmStatic
    fun populateMissingInfoForFAQ(context: Context, feature: LoginFeature): LoginFeature {
        // A blank FAQ name is replaced by the localized FAQ label; the icon fallback follows.
        if (StringUtils.isBlank(feature.name)) {
            feature.name = context.resources.getString(R.string.wp_login_faqs)
        }

        return populateMissingIcon(context, feature)
    }

    /**
     * Fills in missing information for a mail feature [feature]
     */
    @JvmStatic
    fun populateMissingInfoForMail(context: Context?, feature: LoginFeature): LoginFeature {
        // The mail icon is set first, so the later populateMissingIcon call finds an icon and adds
        // no question mark; with a null context neither icon is set.
        if (context != null && feature.getIcon(context) == null && feature.icon == null) {
            feature.setIcon(LocalImageDataSource(context, R.drawable.wp_email_delivery_method_icon))
        }

        // The name is filled inside apply before populateMissingIcon runs, so the returned feature
        // has both changes.
        return populateMissingIcon(
            context,
            feature.apply {
                if (StringUtils.isNullOrEmpty(name)) {
                    name = nativeAppUriTarget
                }
            }
        )
    }

    /**
     * Fills in missing information for a phone number feature [feature]
     */
    @JvmStatic
    fun populateMissingInfoForPhone(context: Context?, feature: LoginFeature): LoginFeature {
        // Phone and SMS share this method; the icon is chosen from the uri text.
        if (context != null && feature.getIcon(context) == null && feature.icon == null) {
            val uri = feature.uri
            feature.setIcon(
                if (uri.contains("sms")) {
                    LocalImageDataSource(context, R.drawable.wp_sms_delivery_method_icon)
                } else {
                    LocalImageDataSource(context, R.drawable.wp_icon_call)
                }
            )
        }

        // As with mail, an empty name takes the nativeAppUriTarget, and the fallback icon is added
        // only when no icon was set above.
        return populateMissingIcon(
            context,
            feature.apply {
                if (StringUtils.isNullOrEmpty(name)) {
                    name = nativeAppUriTarget
                }
            }
        )
    }

    // Lists the mid-login onboarding steps this response can lead to and hands them to the
    // onboarding component. The conditions mirror the pipeline steps: two-factor enrollment,
    // password reset, terms, secondary setup, push notifications and the home page welcome.
    // Without an Onboarding component nothing is listed.
    private fun populateOnboardingWorkflow(response: AuthenticateResponse) {
        val onboardingApi = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.Onboarding, IOnboardingComponentAPI::class.java) ?: return
        val data = response.serverData
        val context = getAppContext()
        val skippableSteps = ArrayList<IOnboardingComponentAPI.OnboardingStep>()

        // Only EnrollmentRequired adds the enrollment step; other two-factor states add nothing
        // here.
        if (response.loginData.twoFactorStatus == TwoFactorAuthenticationStatus.EnrollmentRequired) {
            skippableSteps.add(IOnboardingComponentAPI.MidLoginOnboardingStep.TWO_FACTOR_ENROLLMENT)
        }

        // Same condition as shouldHandleExpiredPassword.
        if (response.loginStatus == LoginStatus.PasswordExpired && canHandleExpiredPassword(response)) {
            skippableSteps.add(IOnboardingComponentAPI.MidLoginOnboardingStep.REQUIRED_PASSWORD_RESET)
        }

        if (data.showTerms != TermsStatus.DoNotShow) {
            skippableSteps.add(IOnboardingComponentAPI.MidLoginOnboardingStep.ORG_TERMS_CONDITIONS)
        }

        val myChartRef = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
        // Checked only when the library API exists and its session is not active, matching the
        // skip rules of performSecondaryLoginSetup.
        if (myChartRef?.isSessionActive() == false) {
            val secondaryLoginMethods = myChartRef.getAvailableSecondaryLoginMethodsToSetUp(context)
            if (!secondaryLoginMethods.isNullOrEmpty()) {
                skippableSteps.add(IOnboardingComponentAPI.MidLoginOnboardingStep.SECONDARY_LOGIN_SETUP)
            }
        }

        val applicationApi = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
        // Both must hold: multi-org explicitly on and the notifications onboarding explicitly not
        // viewed; a null API on either side adds nothing.
        if (applicationApi?.isMultiOrgEnabled == true && myChartRef?.hasUserViewedNotificationsOnboarding() == false) {
            skippableSteps.add(IOnboardingComponentAPI.MidLoginOnboardingStep.SELF_SUBMITTED_PUSH_NOTIFICATIONS_SETUP)
        }
        ComponentAPIProvider.getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)?.userContext?.let { user ->
            val homePageApi = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI::class.java)

            val myChartRefApi = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)

            // The welcome step is added for a patient user when the home page overlay will not
            // show and either multi-org is not on or notifications are enabled. Without a user
            // context it is skipped.
            if (response.userData.isPatient && homePageApi?.shouldShowOverlay(context, user) == false
                && (applicationApi?.isMultiOrgEnabled != true || myChartRefApi?.isNotificationsEnabled == true)
            ) {
                skippableSteps.add(IOnboardingComponentAPI.MidLoginOnboardingStep.HOME_PAGE_WELCOME)
            }
        }

        onboardingApi.updateMidLoginOnboardingSteps(skippableSteps)
    }

    // Evicts cached photos of the user and every patient, then loads them again with one shared
    // listener. It runs at most once per response.
    private fun preloadPatientAndUserImages(data: AuthenticateResponse) {
        if (data.loginState.isPreloadPatientAndUserImagesDone) {
            return
        }
        // The flag is set first, so a missing user context still counts as done.
        data.loginState.isPreloadPatientAndUserImagesDone = true
        val userContext = getApplicationComponentAPI()?.userContext ?: return
        val appContext = getAppContext()

        val user = userContext.user ?: return

        // Eviction comes before loading, so getPhoto fetches new images rather than returning
        // cached ones.
        ImageLoader.removeFromCache(PersonPhotoDataSource(user))
        for(patient in userContext.patients ?: emptyList() ){
            ImageLoader.removeFromCache(PersonPhotoDataSource(patient))
        }

        // One PreloadImageListener instance is passed to every getPhoto call.
        val listener = PreloadImageListener()
        user.getPhoto(appContext, false, listener)
        for (patient in userContext.patients ?: emptyList()) {
            patient.getPhoto(appContext, false, listener)
        }
    }

    // Unregisters and forgets the branding receiver, if any; calling it again with no receiver
    // does nothing.
    @Synchronized
    private fun resetBrandingSettingsBroadcastReceiver() {
        brandingSettingsBroadcastReceiver?.let {
            BroadcastManager.unregisterReceiver(getAppContext(), it)
            brandingSettingsBroadcastReceiver = null
        }
    }

    // Unregisters and forgets the async-login receiver, if any.
    @Synchronized
    private fun resetMyChartRefBroadcastReceiver() {
        mychartRefBroadcastReceiver?.let {
            BroadcastManager.unregisterReceiver(getAppContext(), it)
            mychartRefBroadcastReceiver = null
        }
    }

    // Unregisters and forgets the password change receiver, if any.
    @Synchronized
    private fun resetPasswordExpiredBroadcastReceiver() {
        passwordChangeBroadcastReceiver?.let {
            BroadcastManager.unregisterReceiver(getAppContext(), it)
            passwordChangeBroadcastReceiver = null
        }
    }

    // Unregisters and forgets the push notification setup receiver, if any.
    @Synchronized
    private fun resetPushNotificationSetupBroadcastReceiver() {
        pushNotificationSetupBroadcastReceiver?.let {
            BroadcastManager.unregisterReceiver(getAppContext(), it)
            pushNotificationSetupBroadcastReceiver = null
        }
    }

    // Unregisters and forgets the secondary login setup receiver, if any.
    @Synchronized
    private fun resetSecondaryLoginSetupBroadcastReceiver() {
        secondaryLoginSetupBroadcastReceiver?.let {
            BroadcastManager.unregisterReceiver(getAppContext(), it)
            secondaryLoginSetupBroadcastReceiver = null
        }
    }

    // Unregisters and forgets the terms receiver, if any.
    @Synchronized
    private fun resetTermsAndConditionsBroadcastReceiver() {
        termsAndConditionsBroadcastReceiver?.let {
            BroadcastManager.unregisterReceiver(getAppContext(), it)
            termsAndConditionsBroadcastReceiver = null
        }
    }

    // Unregisters and forgets the two-factor receiver, if any.
    @Synchronized
    private fun resetTwoFactorAuthenticationBroadcastReceiver() {
        twoFactorAuthenticationBroadcastReceiver?.let {
            BroadcastManager.unregisterReceiver(getAppContext(), it)
            twoFactorAuthenticationBroadcastReceiver = null
        }
    }

    // Writes the current organization's identifier for getLastLoginOrg. With no organization
    // context or a null context nothing is written.
    @SuppressLint("ApplySharedPref")
    private fun saveLastLoginOrg(context: Context?) {
        ContextProvider.getInstance().organizationContext?.organization?.let {
            context?.getSharedPreferences(LOGIN_LAST_ORG_PREFS, Context.MODE_PRIVATE)?.edit()?.apply {
                putString(LOGIN_LAST_ORG_KEY, it.identifier)
                // commit writes synchronously, so the value is on disk when completeFullLogin
                // continues.
                commit()
            }
        }
    }

    /**
     * Broadcasts a login event, parsed with [getEventCode]
     */
    private fun sendLoginEvent(
        eventCode: LoginEventCode,
        extras: Map<String, Int>?,
        request: IAuthenticationComponentAPI.LoginRequest,
        issue: ReportableIssue?,
        deepLink: IDeepLink?
    ) {
        // Every extra must be Parcelable (the ReportableIssue), Serializable or null; the map
        // holds only Int, String, Boolean, ReportableIssue and IDeepLink values.
        val intent = Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT")

        // Base extras are the event code, the entry's org id and a token flag that is true only
        // for OAUTH_TOKEN and TOKEN. Example: a DEVICE_TOKEN login sends false.
        mutableMapOf<String, Any?>(
            LOGIN_EVENT_CODE_KEY to eventCode.value,
            LOGIN_ORG_ID_KEY to request.getEntry().orgId,
            LOGIN_IS_TOKEN_KEY to (
                    request.getAuthType() == IAuthenticationComponentAPI.LoginRequest.AuthType.OAUTH_TOKEN
                            || request.getAuthType() == IAuthenticationComponentAPI.LoginRequest.AuthType.TOKEN
                    )
        ).apply {
            // Extras are added after the base entries, so a key already in the map would be
            // replaced; the shown callers pass only the result code.
            if (extras != null) {
                putAll(extras)
            }

            if (issue != null) {
                put(LOGIN_REPORTABLE_ISSUE_KEY, issue)
            }

            if (deepLink != null) {
                put(LOGIN_DEEP_LINK_KEY, deepLink)
            }
        }.forEach {
            (it.value as? Parcelable)?.let { value -> intent.putExtra(it.key, value) }
                ?: intent.putExtra(it.key, it.value as Serializable?)
        }

        // The intent is given to LoginFragment before the broadcast is sent.
        LoginFragment.setPendingLoginEvent(intent)
        BroadcastManager.sendBroadcast(getAppContext(), intent)
    }

    // Same test that populateOnboardingWorkflow and performPasswordExpired apply inline;
    // beginTwoFactorWorkflow uses it to turn off trusted devices.
    private fun shouldHandleExpiredPassword(data: AuthenticateResponse): Boolean {
        return data.loginStatus == LoginStatus.PasswordExpired && canHandleExpiredPassword(data)
    }
}
