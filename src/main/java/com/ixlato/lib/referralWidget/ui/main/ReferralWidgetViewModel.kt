/*
 * Drives the refer-a-patient form. Each edit replaces the immutable Inputs snapshot and pushes it to
 * the state stream, so the form always renders the whole snapshot. initialize fills the referring
 * provider from the signed-in clinician and the referral from the link's parameters, once.
 * onSubmitClicked posts the form to the REDCap survey through the repository on the injected
 * schedulers; success emits OnComplete, a failure goes to the error handler.
 */
package com.ixlato.lib.referralWidget.ui.main

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.providerLogin.ProviderLoginProvider
import com.ixlato.lib.referralWidget.ReferralWidgetProvider
import com.ixlato.lib.referralWidget.analytics.ReferFormAnalyticEvent
import com.ixlato.lib.referralWidget.api.ReferralWidgetRepository
import com.ixlato.lib.referralWidget.api.data.ReferralUrlParams
import com.ixlato.lib.referralWidget.ui.main.compose.isValidDob
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import kotlinx.parcelize.Parcelize
import okhttp3.FormBody

/**
 * Edits, initialization and submission all pass through currentState, and every change is pushed
 * to stateSubject so observers always see the full snapshot.
 */
class ReferralWidgetViewModel internal constructor(
    private val repository: ReferralWidgetRepository,
    private val rxScheduler: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val scLoginProvider: ProviderLoginProvider,
    private val provider: ReferralWidgetProvider,
    private val tracker: DhTracker
) : DhBaseViewModel<ReferralWidgetViewModel.State>() {

    /**
     * Holds the latest form values, starting blank. OnComplete is never stored here, so after
     * success it still holds what was sent.
     */
    private var currentState: State.Inputs = State.Inputs.EMPTY
    /**
     * Set on the first initialize so later calls neither refill the form nor repeat the viewed
     * event.
     */
    private var isInitialized = false
    /**
     * True from the start of a submit until it fails; while true, edits and further submits are
     * ignored, so a successful form stays locked.
     */
    private var isSubmitted = false

    sealed class State : Mvvm.State {
        @Parcelize
        data class Inputs(
            val providerSER: String,
            val providerName: String,
            val providerPhone: String,
            val providerZip: String,
            val patientName: String,
            val patientPhone: String,
            val patientDoB: String,
            val patientSex: String,
            val patientAddress: String,
            val patientInsurance: String,
            val referralReason: String,
            val referralSpecialty: String,
            val referralProvider: String,
            val referralLocation: String
        ) : State() {
            /** The fields the form marks required, each in the form its field checks. */
            val submitAllowed get() = providerName.isNotEmpty()
                    && providerPhone.length == 10
                    && (providerZip.length == 5 || providerZip.length == 9)
                    && patientName.isNotEmpty()
                    && patientPhone.length == 10
                    && isValidDob(patientDoB)
                    && patientSex in sexList
                    && referralReason.isNotEmpty()

            /** The survey's form fields, under the keys the survey answers with. */
            val formBody
                get() = FormBody.Builder()
                    .add("referring_provider_ser_num", providerSER)
                    .add("referring_provider", providerName)
                    .add("referring_phone_number", providerPhone)
                    .add("referring_provider_zip_code", providerZip)
                    .add("patient_name", patientName)
                    .add("patient_phone_number", patientPhone)
                    .add("patient_dob", patientDoB)
                    .add("legal_sex", patientSex)
                    .add("patient_address", patientAddress)
                    .add("insurance_provider", patientInsurance)
                    .add("reason_for_referral", referralReason)
                    .add("referred_to_specialty", referralSpecialty)
                    .add("referred_to_provider", referralProvider)
                    .add("referred_to_location", referralLocation)
                    .add("submit_action", "submit")
                    .build()

            companion object {
                // All 14 fields blank, so submitAllowed is false until the user fills the required
                // ones.
                val EMPTY = Inputs("", "", "", "", "", "", "", "", "", "", "", "", "", "")
                // submitAllowed needs an exact, case-sensitive match: "Female" passes, "female"
                // fails.
                val sexList = listOf("Male", "Female")
                // submitAllowed does not check patientInsurance against this list, so any text is
                // accepted.
                val insuranceList = listOf("Medicare", "Medicaid", "Private insurance", "Other")
            }
        }

        /**
         * Emitted only after a successful submit.
         */
        @Parcelize
        object OnComplete : State()
    }

    /**
     * Runs on every start of the screen; only the first call fills the form, so edits survive a
     * return to the screen.
     */
    internal fun initialize(params: ReferralUrlParams) {
        if (!isInitialized) {
            isInitialized = true
            // A missing auth response or provider leaves every referring-provider field blank.
            val clinician = scLoginProvider.authResponse?.provider
            // The name joins first and last and drops nulls (first "A", last null gives "A"); the
            // phone keeps digits only, so "(555) 010-2030" becomes "5550102030", which passes the
            // 10-digit check.
            currentState = currentState.copy(
                providerSER = clinician?.serNumber.orEmpty(),
                providerName = listOfNotNull(clinician?.firstName, clinician?.lastName).joinToString(" "),
                providerPhone = clinician?.phone.orEmpty().filter { it.isDigit() },
                providerZip = clinician?.zip.orEmpty(),
                referralSpecialty = params.specialty.orEmpty(),
                referralProvider = params.provider.orEmpty(),
                referralLocation = params.location.orEmpty()
            )
            // Sent once per view model, not on each return to the screen.
            tracker.sendEvent(ReferFormAnalyticEvent.ReferFormViewed)
        }
        // Emitted on every call, so a recreated screen gets the current values, edits included.
        stateSubject.onNext(currentState)
    }

    /**
     * Shared path for all setters: it is blocked while submitting or after success, applies the
     * change to the snapshot and emits the result.
     */
    private fun update(change: State.Inputs.() -> State.Inputs) {
        if (isSubmitted) return
        currentState = currentState.change()
        stateSubject.onNext(currentState)
    }

    /**
     * Setters store text exactly as given, with no trimming or digit filtering, so "555-010-2030"
     * is 12 characters long and keeps submit disabled.
     */
    fun updateProviderSER(text: String) = update { copy(providerSER = text) }
    fun updateProviderName(text: String) = update { copy(providerName = text) }
    fun updateProviderPhone(text: String) = update { copy(providerPhone = text) }
    fun updateProviderZip(text: String) = update { copy(providerZip = text) }
    fun updatePatientName(text: String) = update { copy(patientName = text) }
    fun updatePatientPhone(text: String) = update { copy(patientPhone = text) }
    fun updatePatientDoB(text: String) = update { copy(patientDoB = text) }
    fun updatePatientSex(text: String) = update { copy(patientSex = text) }
    fun updatePatientAddress(text: String) = update { copy(patientAddress = text) }
    fun updatePatientInsurance(text: String) = update { copy(patientInsurance = text) }
    fun updateReferralReason(text: String) = update { copy(referralReason = text) }
    fun updateReferralSpecialty(text: String) = update { copy(referralSpecialty = text) }
    fun updateReferralProvider(text: String) = update { copy(referralProvider = text) }
    fun updateReferralLocation(text: String) = update { copy(referralLocation = text) }

    fun onSubmitClicked() {
        // An invalid form or a second tap returns silently, with no error shown; setting the flag
        // before the request stops double submits.
        if (isSubmitted || !currentState.submitAllowed) return
        isSubmitted = true
        tracker.sendEvent(ReferFormAnalyticEvent.ReferFormSubmit)
        // Loading turns on before the request starts; each outcome below turns it off.
        loadingSubject.onNext(true)
        // The form body is built from currentState at the moment of submit, and the survey code is
        // chosen from provider.isProdEnv each time.
        addDisposableKt(
            repository.submitReferral(currentState.formBody, if (provider.isProdEnv) SURVEY_PROD else SURVEY_DEV)
                .composeScheduler(rxScheduler)
                .subscribe({
                    // isSubmitted stays true after success, so the completed form can no longer be
                    // edited or sent again.
                    loadingSubject.onNext(false)
                    stateSubject.onNext(State.OnComplete)
                }, {
                    // The form opens again for another try.
                    isSubmitted = false
                    // Loading is turned off before the error is shown.
                    loadingSubject.onNext(false)
                    displayError(errorHandler, it)
                })
        )
    }

    private companion object {
        /** The referral survey's code on the production and the development REDCap server. */
        const val SURVEY_PROD = "referral"
        /**
         * Picked in onSubmitClicked by provider.isProdEnv; the other builds use the development
         * survey.
         */
        const val SURVEY_DEV = "referral-dev"
    }
}
