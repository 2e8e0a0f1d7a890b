/*
 * Drives a valet-request screen: it loads the screen style, checks camera permission before
 * starting barcode scanning, and sends a barcode plus phone number as a valet request. User inputs
 * are kept in private fields and republished as a complete State on stateSubject, so every
 * emission carries the latest style, barcode and phone number together. Loading, alert and
 * navigation signals go out through the base class subjects, and each subscription is registered
 * with addDisposableKt. The setters reuse whatever style is cached, which stays null until
 * getValetScreen succeeds.
 */
package com.ixlato.lib.valet.ui.main

import com.ixlato.lib.alert.Alert
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.milton.common.search.request.PermissionState
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import com.ixlato.lib.valet.R
import com.ixlato.lib.valet.analytics.ValetMainAnalyticEvent
import com.ixlato.lib.valet.api.ValetRepository
import com.ixlato.lib.valet.api.post.ValetRequestBody
import com.ixlato.lib.valet.api.responses.ValetRequestErrorResponse
import com.ixlato.lib.valet.api.responses.ValetRequestResponse
import com.ixlato.lib.valet.api.responses.ValetScreenStyle
import com.ixlato.lib.valet.ui.main.request.CameraRequest
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.parcelize.Parcelize
import retrofit2.HttpException

class ValetMainViewModel(
    private val cameraRequest: CameraRequest,
    private val repository: ValetRepository,
    private val scheduler: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val tracker: DhTracker = DhTrackerSingleton
) : DhBaseViewModel<ValetMainViewModel.State>() {

    /**
     * Cached screen style. Every State built by the setters copies it, so it is null in those
     * emissions until getValetScreen has succeeded.
     */
    private var style: ValetScreenStyle? = null
    /**
     * Latest inputs are kept here so each State repeats both values, not only the one that just
     * changed.
     */
    private var barcodeResult: String? = null
    private var phoneNumber: String? = null

    fun getValetScreen() {
        onNext(loadingSubject, true)
        // Call valet api new state should have style value
        addDisposableKt(
            repository.getValetScreen()
                .composeScheduler(scheduler)
                .subscribe({
                    style = it
                    // A freshly loaded screen always reports requestSuccess as false and keeps any
                    // inputs entered before the load finished.
                    stateSubject.onNext(State(style, barcodeResult, false, phoneNumber, isPhoneNumberInvalid()))
                    onNext(loadingSubject, false)
                }, {
                    // On failure, style keeps its previous value and no State is emitted. Loading
                    // is cleared only after the error has been shown.
                    displayError(errorHandler, it)
                    onNext(loadingSubject, false)
                })
        )
    }

    fun onBarcodeScannerClicked() {
        tracker.sendEvent(ValetMainAnalyticEvent.TapScanBarcodeIcon)
        // check for permissions
        addDisposableKt(
           cameraRequest.hasPermission()
               .composeScheduler( scheduler)
               .subscribe( { permissionState: PermissionState ->
                   when (permissionState) {
                       // Only GRANTED starts the barcode flow. Every other PermissionState shows
                       // the rationale dialog instead.
                       PermissionState.GRANTED -> {
                           onNext(navigationSubject, BarcodeFlow())
                       }
                       else -> {
                           onNext(
                               alertSubject,
                               Alert.DialogMessage(
                                   title = Alert.Text(textResId = R.string.valet_request_dialog_error),
                                   message = Alert.Text(textResId = R.string.valet_barcode_permission_rationale),
                                   positiveAction = Alert.Action(R.string.valet_request_dialog_ok)
                               )
                           )
                       }
                   }
               }, {
                   // A failure of the permission check itself goes to errorHandler alone, with no
                   // dialog and no navigation.
                   errorHandler.onErrorToResult(
                       it
                   )
               })
        )
    }

    /**
     * The parameters shadow the fields of the same names. The request uses the values passed in,
     * and the stored fields are not updated here.
     */
    fun requestValet(barcodeResult: String, phoneNumber: String) {
        tracker.sendEvent(ValetMainAnalyticEvent.TapRequest)
        onNext(loadingSubject, true)
        addDisposableKt(
            repository.requestValet(ValetRequestBody(barcodeResult, phoneNumber))
                .composeScheduler(scheduler)
                .subscribe({ requestResponse: ValetRequestResponse ->
                    onNext(loadingSubject, false)
                    // The dialog text comes straight from the response. The State reset happens
                    // only when the user taps OK: it keeps the barcode, sets requestSuccess to
                    // true, and nulls out the style, the phone number and the validity flag.
                    onNext(
                        alertSubject,
                        Alert.DialogMessage(
                            title = Alert.Text(requestResponse.result),
                            message = Alert.Text(requestResponse.message),
                            positiveAction = Alert.Action(
                                R.string.valet_request_dialog_ok,
                                listener = {
                                    stateSubject.onNext(
                                        State(
                                            style = null,
                                            barcodeInput = barcodeResult,
                                            requestSuccess = true,
                                            phoneNumberInput = null,
                                            isPhoneNumberInvalid = null
                                        )
                                    )
                                })
                        )
                    )
                }, {
                    if (it is HttpException) {
                        // OkHttp lets a ResponseBody be read as a string only once, so the body is
                        // read a single time here. A missing body yields null.
                        val errorBodyResponse = it.response()?.errorBody()?.string()
                        val moshiAdapter = MOSHI.adapter(ValetRequestErrorResponse::class.java)
                        // A null body is parsed as an empty string. The resulting errorResponse
                        // may be null, also when the body cannot be parsed, which leaves the
                        // dialog description null.
                        val errorResponse = runCatching { moshiAdapter.fromJson(errorBodyResponse ?: "") }.getOrNull()
                        onNext(
                            alertSubject,
                            Alert.DialogMessage(
                                title = Alert.Text(textResId = R.string.valet_request_dialog_error),
                                message = Alert.Text(errorResponse?.message),
                                positiveAction = Alert.Action(R.string.valet_request_dialog_ok)
                            )
                        )
                        // Loading is cleared after the alert is queued, and the same HTTP error is
                        // then also passed to errorHandler.
                        onNext(loadingSubject, false)
                        errorHandler.onErrorToResult(it)
                    } else {
                        // Non-HTTP failures still have to end the loading state
                        onNext(loadingSubject, false)
                        errorHandler.onErrorToResult(it)
                    }
                })
        )
    }

    fun setBarcode(barcodeResultInput: String) {
        this.barcodeResult = barcodeResultInput
        stateSubject.onNext(State(style, this.barcodeResult, false, this.phoneNumber, isPhoneNumberInvalid()))
    }

    fun phoneNumberUpdated(phoneNumberInput: String) {
        this.phoneNumber = phoneNumberInput
        stateSubject.onNext(State(style, this.barcodeResult, false, this.phoneNumber, isPhoneNumberInvalid()))
    }

    private fun isPhoneNumberInvalid() : Boolean {
        // A null phone number counts as length 0 and is valid. Ten characters is valid, while
        // "12345678901" (11 characters) is flagged.
        return phoneNumber.orEmpty().length > PHONE_NUMBER_MAX_LENGTH
    }

    /**
     * A full snapshot of the screen. isPhoneNumberInvalid is null only in the reset emitted after
     * a successful request.
     */
    @Parcelize
    data class State(
        val style: ValetScreenStyle?,
        val barcodeInput: String?,
        val requestSuccess: Boolean,
        val phoneNumberInput: String?,
        val isPhoneNumberInvalid: Boolean?
    ) : Mvvm.State

    /**
     * Navigation marker sent only when camera permission is GRANTED.
     */
    class BarcodeFlow : Mvvm.Flow

    override fun onCleared() {
        super.onCleared()
    }

    companion object {
        /**
         * Uses Kotlin reflection adapters so error bodies can be parsed into
         * ValetRequestErrorResponse.
         */
        val MOSHI: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        private const val BARCODE = "barcode"
        private const val PHONE_NUMBER = "phone_number"
        /**
         * Upper bound used by isPhoneNumberInvalid. Longer input is flagged, but it still goes
         * into State.
         */
        private const val PHONE_NUMBER_MAX_LENGTH = 10
    }
}
