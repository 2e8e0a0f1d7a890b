/*
 * Drives a pre-login COVID status screen. On construction it logs in with a restricted access
 * token, checks infection-control access for the patient context it gets back, and then observes a
 * status LiveData from the shared CovidStatusViewModel. Every state change goes through the
 * loadingStatus setter, which reports to the one StatusChangeListener, so callers re-read the
 * status, error message and patient context after each callback. A failed login is retried when a
 * new listener is attached, and reset runs the whole flow again.
 */
package com.brivitra.patientengagement.infectioncontrol.models

import android.app.Application
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.IRestrictedAccessTokenLoginListener
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.RestrictedAccessTokenType
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI
import com.brivitra.patientengagement.core.model.LiveModel
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.utilities.nullIfTrue
import com.brivitra.patientengagement.infectioncontrol.R

internal class PreloginCovidStatusViewModel(application: Application,
                                            private val lifecycleOwner: LifecycleOwner,
                                            private val covidStatusViewModel: CovidStatusViewModel,
                                            private val phonebookEntry: IPEPhonebookEntry,
                                            private val theme: IPETheme,
                                            private var changeListener: StatusChangeListener)
                                            : LiveModel(application), Observer<CovidStatus?> {
    /**
     * Set when infection-control access is refused for the patient; while it is true, attaching a
     * listener no longer retries the login.
     */
    private var accessLost = false
    private var covidStatus: CovidStatus? = null
    private var currentLoadingStatus = LoadingStatus.UNSPECIFIED
    private var errorMessage: String? = null
    /**
     * Kept after the first load so that later loads refresh the LiveData already observed instead
     * of requesting a new one.
     */
    private var covidStatusLiveData: LiveData<CovidStatus>? = null

    override var loadingStatus: LoadingStatus
        get() = currentLoadingStatus
        /**
         * Every assignment notifies the listener, even when the value is unchanged, so one attempt
         * reports LOADING and then FAILURE or SUCCESS as separate events.
         */
        protected set(value) {
            currentLoadingStatus = value
            changeListener.onStatusChanged()
        }

    /**
     * Replaces the listener. If the last attempt failed for a reason other than lost access, login
     * starts again and the new listener sees LOADING at once.
     */
    fun attachChangeListener(listener: StatusChangeListener) {
        changeListener = listener
        if (loadingStatus == LoadingStatus.FAILURE && !accessLost) {
            startLogin()
        }
    }

    /**
     * Declared above init so that its null initializer runs before startLogin. Placed below init,
     * it would reset to null any context already stored during construction.
     */
    private var patientContext: PatientContext? = null

    init {
        startLogin()
    }

    /**
     * Both component APIs must be registered; if either is missing, the state goes straight from
     * LOADING to FAILURE and no error message is set.
     */
    private fun startLogin() {
        loadingStatus = LoadingStatus.LOADING
        val authApi = ComponentAPIProvider.getProvider()
                .getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI::class.java)
        val infectionApi = ComponentAPIProvider.getProvider()
                .getComponentAPI(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI::class.java)
        if (authApi == null || infectionApi == null) {
            loadingStatus = LoadingStatus.FAILURE
        } else {
            authApi.loginWithRestrictedAccessToken(
                    getApplication<Application>(), RestrictedAccessTokenType.PreloginCovidStatus, phonebookEntry, theme,
                    object : IRestrictedAccessTokenLoginListener {
                        override fun onLoginSuccess(patientContext: PatientContext) {
                            this@PreloginCovidStatusViewModel.patientContext = patientContext
                            // Anything other than ACCESS_ALLOWED removes the stored token from the
                            // device and the server, records a lost-access message and sets
                            // accessLost, so no automatic retry follows.
                            val componentAccessResult = infectionApi.getInfectionControlStatus(patientContext)
                            if (ComponentAccessResult.ACCESS_ALLOWED == componentAccessResult) loadStatus() else {
                                authApi.removeRestrictedAccessTokenFromDeviceAndServer(
                                        RestrictedAccessTokenType.PreloginCovidStatus,
                                        this@PreloginCovidStatusViewModel.patientContext)
                                errorMessage = getApplication<Application>().getString(R.string.wp_infection_control_prelogin_covid_lost_access)
                                accessLost = true
                                loadingStatus = LoadingStatus.FAILURE
                            }
                        }

                        // The login's own message, possibly null, becomes the error; accessLost is
                        // left unchanged, so a later listener attach retries.
                        override fun onLoginError(errorMessage: String?) {
                            this@PreloginCovidStatusViewModel.errorMessage = errorMessage
                            loadingStatus = LoadingStatus.FAILURE
                        }
                    }
            )
        }
    }

    private fun loadStatus() {
        if (nullIfTrue(patientContext != null) != null) {
            loadingStatus = LoadingStatus.FAILURE
            return
        }
        val context = patientContext!!

        // A status kept from an earlier load is reused without another request.
        if (covidStatus != null) {
            loadingStatus = LoadingStatus.SUCCESS
            return
        }

        // The observer was attached on the first load, so a refresh only has to produce a new
        // value, which arrives through onChanged.
        if (covidStatusLiveData != null) {
            covidStatusViewModel.refreshStatus(context)
        } else {
            covidStatusLiveData = covidStatusViewModel.getStatus(context)
            // Observation is bound to lifecycleOwner, so updates stop once that owner is
            // destroyed.
            covidStatusLiveData!!.observe(lifecycleOwner, this)
        }
    }

    fun getCovidStatus(): CovidStatus? = covidStatus

    /**
     * A null status reports FAILURE but keeps any earlier status, so getCovidStatus can still
     * return the old value.
     */
    fun setCovidStatus(covidStatus: CovidStatus?) {
        if (covidStatus != null) {
            this.covidStatus = covidStatus
            loadingStatus = LoadingStatus.SUCCESS
        } else {
            loadingStatus = LoadingStatus.FAILURE
        }
    }

    fun getErrorMessage(): String? {
        return errorMessage
    }

    fun getPatientContext(): PatientContext? {
        return patientContext
    }

    /**
     * False until a status has loaded, even if the patient's user has already timed out.
     */
    val isUserTimedOut: Boolean
        get() = covidStatus != null && patientContext?.user?.isTimeout == true

    override fun onChanged(covidStatus: CovidStatus?) {
        setCovidStatus(covidStatus)
    }

    /**
     * Clears the status and the context but keeps the LiveData, so the next successful login
     * refreshes the existing observation instead of creating a new one.
     */
    fun reset() {
        covidStatus = null
        patientContext = null
        startLogin()
    }

    interface StatusChangeListener {
        fun onStatusChanged()
    }
}
