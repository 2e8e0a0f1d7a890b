/*
 * Keeps the app's global session state in step with the server after a login or a patient-list
 * refresh. applyAuthResponse converts the response's user and patients into WPUser and WPPatient
 * through a JSON round trip, installs the user, and configures MyChartManager, the WebServer,
 * timers, caches and pre-login storage from the server data. convertPatients and
 * refreshPatientAccesses replace the current user's patients through updateUserPatients.
 * refreshPatientAccesses also compares old and new lists in notifyPatientChanges, sends local
 * broadcasts for any difference, and then rebuilds the web session in a coroutine.
 */
package epic.mychart.android.library.utilities

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient
import com.brivitra.patientengagement.authentication.login.utilities.getMyChartRefApi
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.FeatureLoadStatus
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.LoginRequest.AuthType
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import com.brivitra.patientengagement.core.utilities.trueOrNull
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.general.CustomStrings
import epic.mychart.android.library.general.WPPatient
import epic.mychart.android.library.general.WPUser
import epic.mychart.android.library.healthlinks.GoogleFitSyncScheduler
import epic.mychart.android.library.alerts.AlertManager
import epic.mychart.android.library.prelogin.PreLoginManager
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.springboard.SpringboardDataCache
import epic.mychart.android.library.timer.IdleTimeoutManager
import epic.mychart.android.library.timer.SessionTimer
import kotlinx.coroutines.launch

/**
 * Shared session/auth state helpers. They operate on the static
 * singletons (WPUser.currentUser, WebSessionManager, etc.).
 */
object LoginSessionHelper {

    /**
     * Suspends on WebSessionManager's synchronization and rebuilds the web session only when it is
     * not ready.
     */
    private suspend fun refreshWebSession(context: Context) {
        val patient = WPUser.currentPatientContext?.patient
        val loadStatus = patient?.featureLoadStatus
        // A null patient gives a null status, so this guard does not stop it; only LOADING or
        // FAILED return early.
        if (loadStatus == FeatureLoadStatus.LOADING ||
            loadStatus == FeatureLoadStatus.FAILED) {
            return
        }
        val needsSetup = !WebSessionManager.webSessionIsReady()
        // Needs a current user context; without one nothing is synchronized. The patient context
        // may be null, and the last argument is always null here.
        if (needsSetup) {
            WPUser.currentUserContext?.let { userContext ->
                WebSessionManager.synchronizeSessionContext(context, userContext,
                    WPUser.currentPatientContext, null)
            }
        }
    }

    /**
     * Populates MyChartManager, WPUser, WebServer, and related singletons
     * from an authentication response.
     *
     * @param context  the application or activity context
     * @param newAuthResponse  the server response
     * @param webServer  the WebServer instance to populate
     * @param authType  the login type; TOKEN logins mark the user as restricted
     */
    @JvmStatic
    fun applyAuthResponse(context: Context,
                          newAuthResponse: AuthenticateResponse,
                          webServer: WebServer,
                          authType: AuthType) {
        val serverData = newAuthResponse.serverData
        val userData = newAuthResponse.userData
        // Round-trip through JSON to turn the generic models into the library's own types
        val userGson = GsonUtil.createGsonFor(userData.javaClass)
        // The JSON round trip copies every field the Gson instance serializes into a new WPUser;
        // fields with no match in WPUser are dropped.
        val wpUser: WPUser = userGson.fromJson(userGson.toJson(userData), WPUser::class.java)
        // Each patient of the converted user is converted again the same way, so patientData holds
        // WPPatient entries built from their own runtime class.
        wpUser.patientData = wpUser.patientData
            .map { patient ->
                val patientGson = GsonUtil.createGsonFor(patient.javaClass)
                patientGson.fromJson(patientGson.toJson(patient), WPPatient::class.java)
            }.toMutableList()
        // Writes the converted user back into the response, so later readers of newAuthResponse
        // get the WPUser.
        newAuthResponse.userData = wpUser
        // The user is installed here, before later steps such as the feature check at the end
        // consult WPUser statics.
        WPUser.setCurrentUser(wpUser)
        MyChartManager.setServerUrl(webServer.url)
        InlineEducationContextProvider.getInstance()
            .setEducationContentSourceFlags(serverData.educationContentSourceFlags)
        MyChartManager.setOrganization(webServer)
        wpUser.setRestricted(authType == AuthType.TOKEN)
        CustomStrings.setOrgId(webServer.orgId)

        // The server's primary locale is applied only when the string is not blank and the user
        // has the MOBILESERVERLOCALESETTINGS security point.
        if (!StringUtils.isBlank(serverData.serverPrimaryLocale) &&
            wpUser.hasSecurityPoint("MOBILESERVERLOCALESETTINGS")) {
            webServer.setPrimaryLocale(PELocale.fromString(serverData.serverPrimaryLocale!!))
        }

        val defaultLocale = serverData.defaultLocale
        val allowedLocales = serverData.allowedLocales
        // Locale settings need all of a default locale, a non-empty allowed list and the same
        // security point. Otherwise they are reset to no default and an empty list, so a previous
        // server's choices are not kept.
        if (!StringUtils.isBlank(defaultLocale) && allowedLocales != null &&
            !allowedLocales.isEmpty() &&
            wpUser.hasSecurityPoint("MOBILESERVERLOCALESETTINGS")) {
            webServer.setupLocaleSettings(context, PELocale.fromString(defaultLocale!!),
                PELocale.fromStrings(allowedLocales))
        } else {
            webServer.setupLocaleSettings(context, null, emptyList<PELocale>())
        }

        webServer.setAllowAllLocales(serverData.isUsingBluetoothBeacons)
        webServer.setLoginFlag(serverData.isFinlandEnv)
        webServer.setTurnOffArCard(serverData.showNonProductionWarning)
        webServer.setNonPrd(serverData.showNonProductionWarning)
        webServer.setTurnOffMobileAppReviewCard(serverData.requiresCopyrightLink)
        MyChartManager.setRedirectToHomeUrl(wpUser.homeUrl)
        IdleTimeoutManager.setTimeout(serverData.deviceTimeout)
        SessionTimer.setTimeoutMillis(serverData.ticketTimeout)
        // Clears cached springboard data, alerts and temporary or orphaned files, so nothing from
        // an earlier session stays behind.
        SpringboardDataCache.clearAll()
        AlertManager.getInstance().clear()
        FileUtil.clearTemporaryFiles(context)
        FileUtil.clearOrphanedFiles(context)
        // Allowed hosts are copied into a new ArrayList before they are handed to the WebServer.
        webServer.setLocationList(ArrayList(serverData.allowedHosts))
        // Stores the configured server, organization and user for the pre-login screens. This runs
        // after all WebServer setters above, so the stored server includes them.
        PreLoginManager.setWebServer(context, webServer)
        PreLoginManager.storeOrganizationAndUser(webServer, wpUser)
        PreLoginManager.setInterconnectUrl()
        // Affiliate branding is set only when the current user's services include
        // H2GAffiliateBranding.
        if (WPUser.isFeatureAvailable(EpicServicesAvailable2019.H2GAffiliateBranding)) {
                PreLoginManager.setAffiliateBrandingWebsite()
        }
        // Uses the org id set earlier in this method and the web-services URL from MyChartManager,
        // whose server URL was also set above.
        GoogleFitSyncScheduler.updateServerUrl(context,
            CustomStrings.getOrgId(),
            MyChartManager.getUrlForWebServices())
    }

    /**
     * Replaces the whole patient list with the converted patients. Unlike refreshPatientAccesses,
     * it does not put the current patient first and does not compare or broadcast.
     */
    @JvmStatic
    fun convertPatients(patients: List<MyChartPatient>) {
        val convertedPatients = patients.map { patient ->
            val gson = GsonUtil.createGsonFor(patient.javaClass)
            gson.fromJson(gson.toJson(patient), WPPatient::class.java)
        }
        updateUserPatients(convertedPatients)
    }

    /**
     * Updates the current user's patient list from a fresh list of patients
     * and refreshes the web session when the patient accesses changed.
     */
    @JvmStatic
    fun refreshPatientAccesses(patients: List<MyChartPatient>, context: Context) {
        // The check is true only when the 2024 PATIENT_ACCESS_UPDATES service is available and the
        // API reports location enabled; a null API counts as false.
        val canSetPrimaryContext =
            WPUser.isFeatureAvailable(EpicServicesAvailable2024.PATIENT_ACCESS_UPDATES) &&
                    getMyChartRefApi()?.isLocationEnabled(context) == true
        // Returns without changes whenever trueOrNull gives a non-null result for that check.
        if (trueOrNull(canSetPrimaryContext) != null) {
            return
        }
        val currentUser = WPUser.currentUser
        if (currentUser == null) {
            return
        }

        // The current patient goes first, but only if it is a WPPatient, followed by the converted
        // patients in their given order. A current patient [A] plus incoming [B, C] gives [A, B,
        // C].
        val newPatientList = ArrayList<WPPatient>()
        (currentUser.patient as? WPPatient)?.let(newPatientList::add)
        newPatientList.addAll(patients.map { patient ->
            val gson = GsonUtil.createGsonFor(patient.javaClass)
            gson.fromJson(gson.toJson(patient), WPPatient::class.java)
        })

        // Read before updateUserPatients so the comparison uses the list as it stood.
        val oldPatientList = currentUser.patientList
        updateUserPatients(newPatientList)
        val shouldRefresh = notifyPatientChanges(context, oldPatientList, newPatientList)
        if (shouldRefresh) {
            // Launched in the process lifecycle scope because refreshWebSession suspends. The
            // caller returns before the refresh finishes.
            ProcessLifecycleOwner.get().lifecycleScope.launch {
                refreshWebSession(context)
            }
        }
    }

    /**
     * Returns true when any access or personalization difference is found. Lists are compared by
     * position, so a reordered list with the same patients counts as a change.
     */
    private fun notifyPatientChanges(
        context: Context,
        oldPatientList: List<WPPatient>,
        newPatientList: List<WPPatient>): Boolean {
        // Two empty lists count as no change and send no broadcast.
        if (oldPatientList.isEmpty() && newPatientList.isEmpty()) {
            return false
        }
        var patientAccessChange = false
        var personalizationChange = false
        // A size difference, including empty to non-empty, marks both kinds of change without
        // comparing entries.
        if (oldPatientList.size != newPatientList.size) {
            patientAccessChange = true
            personalizationChange = true
        } else {
            oldPatientList.forEachIndexed { i, oldPatient ->
                val newPatient = newPatientList[i]
                // A different identifier at the same index marks both kinds of change. For the
                // same patient, access level marks an access change, and nickname or full name
                // marks a personalization change.
                if (oldPatient.getIdentifier() != newPatient.getIdentifier()) {
                    patientAccessChange = true
                    personalizationChange = true
                } else {
                    if (oldPatient.getAccessLevel(true) != newPatient.getAccessLevel(true)) {
                        patientAccessChange = true
                    }
                    if (oldPatient.getNickname() != newPatient.getNickname()) {
                        personalizationChange = true
                    }
                    if (oldPatient.getFullname() != newPatient.getFullname()) {
                        personalizationChange = true
                    }
                }
            }
        }
        // Example: old [A, B] and new [A, B'] where only B's nickname differs.
        // patientAccessesUpdated is sent, then the personal-preferences broadcast, and true is
        // returned, which leads to a web session refresh.
        if (patientAccessChange ||
            personalizationChange) {
            BroadcastManager.sendLocalBroadcast(context, Intent("patientAccessesUpdated"))
            if (personalizationChange) {
                    BroadcastManager.sendLocalBroadcast(context,
                        Intent(
                            "com.brivitra.patientengagement.personalization.broadcast.IPersonalizationComponentAPI#ACTION_PERSONAL_PREFERENCES_UPDATED"))
            }
        }
        return patientAccessChange || personalizationChange
    }

    /**
     * Does nothing when there is no current user. Otherwise it replaces patientData with a mutable
     * copy and passes the same list to ContextProvider for the current server.
     */
    private fun updateUserPatients(newPatientList: List<WPPatient>) {
        val currentUser = WPUser.currentUser
        if (currentUser != null) {
            currentUser.patientData = newPatientList.toMutableList()
            ContextProvider.getInstance().updatePatientList(WebServer.getCurrentServer(),
                WPUser.currentUser, newPatientList)
        }
    }
}
