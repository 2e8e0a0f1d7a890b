package epic.mychart.android.library.general

import android.content.Context
import android.graphics.Bitmap

import com.brivitra.patientengagement.authentication.login.models.IFeatureBit
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson
import com.brivitra.patientengagement.authentication.login.models.MyChartUser
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.images.ImageLoader
import com.brivitra.patientengagement.core.images.PersonPhotoDataSource
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.AuditUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.webservice.annotation.TokenType

import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.api.interfaces.IWPPatient
import epic.mychart.android.library.api.interfaces.IWPPerson
import epic.mychart.android.library.api.interfaces.IWPPersonPhotoListener
import epic.mychart.android.library.api.interfaces.IWPUser
import epic.mychart.android.library.healthlinks.ExternalAccountInfo
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.timer.IdleTimeoutManager
import epic.mychart.android.library.timer.SessionTimer
import epic.mychart.android.library.utilities.ActivityUtils
import epic.mychart.android.library.webapp.LoginTokenManager
import epic.mychart.android.library.webapp.WebSessionLauncher

/**
 * A user of this app.  The user is what is logged in.  This could be the same as the "patient" (the person
 * for which we are viewing the data), or different than the "patient" (the Proxy or personal representative, who
 * can be a different person with access to this patient's data).
 *
 *
 * This class provides access to features common to the user or the patient, but also creates a separation between the
 * user (who is logged in), and the current active patient (which holds the record).
 */
class WPUser : MyChartUser(), IWPUser {
    /**
     * -1 means no patient selected; getPatientAt returns null for it.
     */
    private var activeIndex = -1
    private var restricted = false
    private var fullyAuthenticated = false

    companion object {
        /**
         * Process-wide holder; replaced or cleared only through setCurrentUser.
         */
        private var current: WPUser? = null

        /** The current user of the app. The actual patient is property of the user that
         * can be used to get the current patient by calling getCurrentPatient().
         */
        @JvmStatic
        val currentUser: WPUser?
            get() = current

        /**
         * @return the current user of this app, or a new user if there is none.
         */
        @JvmStatic
        val currentUserOrNew: WPUser
            get() = currentUser ?: WPUser()

        @JvmStatic
        val currentUserContext: UserContext?
            get() = ContextProvider.getInstance().getUserContext(WebServer.getCurrentServer(), currentUser)

        /**
         * Returns the current patient or patient proxy.  In the case when there is no proxy, returns the user.
         *
         * @return The current person
         */
        @JvmStatic
        val currentPerson: MyChartPerson?
            get() = currentPatient ?: currentUser

        /**
         *
         * @return the current patient or patient proxy.  In the case when there is no proxy, returns the user.
         */
        @JvmStatic
        val currentPersonOrNew: MyChartPerson
            get() = currentPerson ?: MyChartPerson()

        @JvmStatic
        val currentPatient: WPPatient?
            get() = currentUser?.activePatient

        @JvmStatic
        val currentPatientOrNew: WPPatient
            get() = currentPatient ?: WPPatient()

        /**
         * @return The current patient's context based on the active index.
         */
        @JvmStatic
        val currentPatientContext: PatientContext?
            get() = currentUser?.activePatient?.let { createPatientContext(it) }

        /**
         * Helper method to get the active index of the current user.
         *
         * @return The current patient's index, or 0 if there is no current user.
         */
        @JvmStatic
        val activeIndex: Int
            get() = currentUser?.activeIndex ?: 0

        /**
         * Returns a context for the patient at the given index
         * @param index the index of the patient to create a context for
         * @return the patient context
         */
        @JvmStatic
        fun getPatientContext(index: Int): PatientContext? {
            return currentUser?.getPatientAt(index)?.let createContext@{ patient ->
                createPatientContext(patient)
            }
        }

        fun createPatientContext(patient: MyChartPatient): PatientContext? {
            return ContextProvider.getInstance().getPatientContext(WebServer.getCurrentServer(), currentUser, patient)
        }

        /**
         * Helper method to get the appropriate authentication status.
         *
         * @return WPAPIAuthenticationStatus
         */
        @JvmStatic
        val authenticationStatus: WPAPIAuthenticationStatus
            get() = when {
                // An elapsed idle timeout reports not authenticated even while a user object is
                // still held.
                currentUser == null || IdleTimeoutManager.isTimeoutElapsed() -> WPAPIAuthenticationStatus.NOT_AUTHENTICATED
                currentUser?.isFullyAuthenticated == true -> WPAPIAuthenticationStatus.FULLY_AUTHENTICATED
                else -> WPAPIAuthenticationStatus.LIMITED_AUTHENTICATION
            }

        /**
         * @param accountId the accountId that we will use to get the corresponding WPPatient object.
         * @return the Feature Status for the given accountId.
         */
        @JvmStatic
        fun getFeatureStatusForAccount(accountId: String): IAuthenticationComponentAPI.FeatureLoadStatus {
            // Passing true makes the patient read its own stored status instead of calling back
            // here, which would loop forever.
            return currentUser?.patientList?.find { it.accountId == accountId }?.getFeatureLoadStatus(true) ?: IAuthenticationComponentAPI.FeatureLoadStatus.UNKNOWN
        }

        /**
         * Sets the current user for the app.
         *
         * @param user Current logged in user of the app.
         */
        @JvmStatic
        fun setCurrentUser(user: WPUser?) {
            current = user
        }

        /**
         * Checks for the availability of a feature based on its feature bit.
         * @param featureBit The feature bit object.
         * @return True if the feature is available.  False otherwise.
         */
        @JvmStatic
        fun isFeatureAvailable(featureBit: IFeatureBit): Boolean {
            return MyChartPerson.featureAvailable(featureBit, currentUser)
        }

        /** The signed-in user's context, under the names callers use for [currentUserContext]. */
        @JvmStatic
        fun getUserContext(): UserContext? = currentUserContext

        @JvmStatic
        fun current(): UserContext? = currentUserContext

        /** Same as [currentPatientContext]. */
        @JvmStatic
        fun getActivePatientContext(): PatientContext? = currentPatientContext

        /** Same as [currentUser]. */
        @JvmStatic
        fun getMyChartUser(): WPUser? = currentUser

        /** The patient whose record is open; same as [currentPatient]. */
        @JvmStatic
        fun getCurrentAccount(): WPPatient? = currentPatient

        /** Same as [isFeatureAvailable]. */
        @JvmStatic
        fun hasFeature(featureBit: IFeatureBit): Boolean = isFeatureAvailable(featureBit)

        /** Same as [isFeatureAvailable]: whether the organization's server offers the service. */
        @JvmStatic
        fun isServiceAvailable(featureBit: IFeatureBit): Boolean = isFeatureAvailable(featureBit)

        /**
         * @param  securityPoint = Security point being tested
         * @param  filer = Person to check for the security point
         *
         * @return boolean
         */
        @JvmStatic
        fun hasSecurityPointForPerson(securityPoint: String?, filer: IWPPerson?): Boolean {
            // A null security point is checked as an empty string; a filer that is not an
            // IPEPerson yields false.
            return (filer as? IPEPerson)?.hasSecurityPoint(securityPoint ?: "") ?: false
        }

        /**
         * @param  securityPoint = String representing the security point to test for
         * @param  patient = The patient to check if they have the given securityPoint
         *
         * @return True if the given patient has the given security point enabled.  False otherwise.
         */
        @JvmStatic
        fun hasSecurityPointForPatient(securityPoint: String?, patient: WPPatient?): Boolean {
            return patient?.hasSecurityPoint(securityPoint ?: "") ?: false
        }

        /**
         * Checks for the existence of a single security point against the given user
         *
         * @param  securityPoint The securityPoint to check for
         * @return If the security point exists to the user or not
         */
        @JvmStatic
        fun hasSecurityPointForUser(securityPoint: String?, user: WPUser?): Boolean {
            return user?.hasSecurityPoint(securityPoint ?: "") ?: false
        }

        /**
         * Returns if mobile optimized web app session is active or not.
         *
         * @return True if it is in an active mobile optimized web app session.
         */
        @JvmStatic
        fun isWebAppSessionActive(forHealthLinks: Boolean): Boolean {
            return LoginTokenManager.isMobileOptimizedWebEnabled(forHealthLinks)
        }

        /**
         * Given an identifier (accountId or Encrypted accountId), find the IPEPerson that matches that identifier
         *
         * @param accountID the identifier for the Person to look for
         * @return The user we were looking for, or null if not found
         */
        @JvmStatic
        fun findPersonById(accountID: String?): IPEPerson? {
            // Blank ids return null before the lookup, so an empty id never matches an entry with
            // an empty identifier.
            if (StringUtils.isBlank(accountID)) {
                return null
            }
            val users = currentUserContext?.personList
            // Matches either the plain or the encrypted identifier, so callers may pass either
            // form.
            return users?.find {
                ((it?.identifier == accountID) || (it?.encryptedIdentifier == accountID))
            }
        }
    }

    override fun getPhoto(context: Context?, showPlaceholder: Boolean, listener: IWPPersonPhotoListener?): Bitmap? {
        return PersonPhotoHelper.getPhoto(context, this, showPlaceholder, listener)
    }

    override fun getPhoto(context: Context?, showPlaceholder: Boolean, listener: IImageLoaderListener?): Bitmap? {
        return PersonPhotoHelper.getPhoto(context, this, showPlaceholder, listener)
    }

    /**
     * @return the patient of this user as an IWPPatient
     */
    override fun asPatient(): IWPPatient? {
        return patient as IWPPatient?
    }

    override fun asUser(): WPUser {
        return this
    }

    /**
     * @return WPPatient corresponding to the active index, or null if there is none.
     */
    val activePatient: WPPatient?
        get() = getPatientAt(activeIndex)

    /**
     * @param  index = The index of the patient to be retrieved
     *
     * @return WPPatient corresponding the given index, or null if there is none.
     */
    fun getPatientAt(index: Int): WPPatient? {
        // Negative indexes other than -1 are not rejected here and would make the list access
        // throw.
        return if (index != -1 && patientData.isNotEmpty() && patientData.size > index) {
            // An entry that is not a WPPatient yields null instead of a cast failure.
            patientData[index] as? WPPatient
        }
        else null
    }

    /**
     * @return false, the user is never a proxy subject
     */
    override fun isProxySubject(): Boolean {
        return false
    }

    /**
     * @return true if the allowed maximum idle timeout has been exceeded.
     */
    override fun isTimeout(): Boolean {
        return IdleTimeoutManager.isTimeoutElapsed()
    }

    /**
     * @return a list of all proxy subjects, typed as WPPatient
     */
    val patientList: MutableList<WPPatient>
        get() = patientData as MutableList<WPPatient>

    /**
     * Sets the token and restarts the session timer.
     *
     * @param token
     */
    override fun setToken(token: String, tokenType: TokenType) {
        super.setToken(token, tokenType)
        // Each new token restarts the session timer so the session window counts from the latest
        // token.
        SessionTimer.restartTimer()
    }

    fun setRestricted(restricted: Boolean) {
        this.restricted = restricted
    }

    val isRestricted: Boolean
        /**
         * Checks to see if the user is restricted.
         *
         * @return true if restricted, false otherwise
         */
        get() = restricted

    fun setFullyAuthenticated(fullyAuthenticated: Boolean) {
        this.fullyAuthenticated = fullyAuthenticated
    }

    val isFullyAuthenticated: Boolean
        get() = fullyAuthenticated

    val isInProxyContext: Boolean
        get() = (!isPatient || activeIndex > 0)

    override fun getAccountId(): String {
        return accountId
    }

    fun getPersonOrSelf(index: Int): MyChartPerson {
        return getPatientAt(index) ?: this
    }

    override fun getName(): String = name ?: ""

    override fun getColor(context: Context): Int {
        return patient?.getColor(context) ?: PersonPhotoHelper.getColor(context, this)
    }

    override fun getTextColor(context: Context): Int {
        // Returns the patient's text color whenever a patient is set; the
        // helper's text color is used only without one.
        return patient?.getTextColor(context) ?: PersonPhotoHelper.getTextColor(context, this)
    }

    override fun getFeatureLoadStatus(): IAuthenticationComponentAPI.FeatureLoadStatus {
        return getFeatureStatusForAccount(accountId)
    }

    override fun hasSecurityPoint(feature: String): Boolean {
        // Feature checks go to the linked patient's feature information when there is one,
        // otherwise to the user's own.
        return ((patient as? MyChartPatient) ?: this).featureInformation.featureEnabled(feature)
    }

    override fun updatePhoto(photo: Bitmap?) {
        super.updatePhoto(photo)
        ImageLoader.removeFromCache(PersonPhotoDataSource(this, null, null))
    }

    fun switchPatientContext(context: Context?, index: Int, launchWebSession: Boolean = true, restrictedAppMode: Boolean = false) {
        // Switching to the already active index does nothing: no audit entries, no scope reset, no
        // web session.
        if (activeIndex != index) {
            // The exit entry is written before activeIndex changes, because isInProxyContext reads
            // the old index.
            if (activeIndex >= 0 && isInProxyContext) {
                ActivityUtils.writeAuditLog(AuditLogEntry(AuditUtil.LogType.ProxyExit, AuditUtil.CommandActionType.Get, "Leaving proxy context"), true)
            }
            val patient: WPPatient? = getPatientAt(index)
            if (patient != null) {
                if (!restrictedAppMode) {
                    // The audit text prefixes the account id with its type, for example
                    // "Relationship_ID=" followed by the id for relationship ids.
                    ActivityUtils.writeAuditLog(AuditLogEntry(AuditUtil.LogType.SwitchContext, AuditUtil.CommandActionType.Get, "${if (patient.accountIdType == IAuthenticationComponentAPI.IDType.REL_ID) "Relationship_ID=" else "WPR_ID="}${patient.accountId}", true), true)
                }
                if (patient.isProxySubject()) {
                    ActivityUtils.writeAuditLog(AuditLogEntry(AuditUtil.LogType.ProxyEnter, AuditUtil.CommandActionType.Get, "Entering proxy context"), true)
                }
            }
            // Patient-scoped state is cleared before the index moves so nothing cached for the old
            // patient outlives the switch.
            ActivityUtils.resetPatientScope()

            activeIndex = index

            // Dependent data is refreshed or cleared after activeIndex is set, so it reloads for
            // the new patient.
            val componentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI::class.java)
            componentAPI?.refreshMyChartNow()
            ExternalAccountInfo.clearInstances()

            if (launchWebSession && context != null) {
                // Users limited to proxy subject access get the external web session instead of
                // the secure one.
                if (currentUser?.isRestrictedToProxySubjectAccess == true) {
                    WebSessionLauncher.launchExternalWebSession(context, activeIndex)
                }
                else {
                    WebSessionLauncher.launchSecureWebSession(context, activeIndex)
                }
            }
        }
    }

    fun switchPatient(context: Context?, patientIndex: Int) {
        // Always switches with the defaults: a web session is launched when context is not null,
        // and restricted app mode is off.
        switchPatientContext(context, patientIndex)
    }
}
