/*
 * Drives an appointment-request form for one provider. Each edit replaces the immutable Inputs
 * snapshot and pushes the whole snapshot to the state stream, so the UI always renders the
 * complete form. The provider id is set first, and field updates then build up until
 * onSubmitClicked sends the snapshot's RequestApptPost through the repository on the injected
 * schedulers. On success, a dialog shows the response's title and message, and every way of
 * closing it emits OnComplete; a failure goes to the error handler. The loading stream brackets
 * the request, and isSubmitted stops field edits from the moment submission starts.
 */
package com.ixlato.lib.providers.ui.schedule

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.alert.Alert
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.providers.R
import com.ixlato.lib.providers.api.ProvidersRepository
import com.ixlato.lib.providers.api.post.RequestApptPost
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler

class ProviderScheduleViewModel(
    private val repository: ProvidersRepository,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val tracker: DhTracker
) : DhBaseViewModel<ProviderScheduleViewModel.State>() {

    /**
     * Holds the latest form snapshot. It starts as EMPTY, so every field is "" and submitAllowed
     * is false until the user fills in the form.
     */
    private var currentState: State.Inputs = State.Inputs.EMPTY
    // Once the request is submitted, the form inputs are no longer editable.
    private var isSubmitted: Boolean = false

    sealed class State : Mvvm.State {
        data class Inputs(
            val providerId: String,
            val firstName: String,
            val lastName: String,
            val street: String,
            val city: String,
            val state: String,
            val zip: String,
            val email: String,
            val phone: String
        ) : State(), Parcelable {
            /**
             * Checks only the eight contact fields, not providerId. Whitespace counts as filled,
             * so a phone of " " passes, while a phone of "" with all other fields filled gives
             * false.
             */
            val submitAllowed = firstName.isNotEmpty()
                    && lastName.isNotEmpty()
                    && street.isNotEmpty()
                    && city.isNotEmpty()
                    && state.isNotEmpty()
                    && zip.isNotEmpty()
                    && email.isNotEmpty()
                    && phone.isNotEmpty()

            override fun describeContents() = 0

            /**
             * Writes the fields in constructor order. createFromParcel reads them back
             * positionally, so changing the order on only one side silently swaps values, for
             * example city with state.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(providerId)
                parcel.writeString(firstName)
                parcel.writeString(lastName)
                parcel.writeString(street)
                parcel.writeString(city)
                parcel.writeString(state)
                parcel.writeString(zip)
                parcel.writeString(email)
                parcel.writeString(phone)
            }

            /**
             * Builds a new post on every read from the snapshot's current values. The arguments
             * are positional, so they must stay in RequestApptPost's constructor order.
             */
            val requestApptPost get() =
                RequestApptPost(
                    providerId,
                    firstName,
                    lastName,
                    street,
                    city,
                    state,
                    zip,
                    email,
                    phone)

            companion object {
                val EMPTY =
                    Inputs("", "", "", "", "", "", "", "", "")
                @JvmField
                val CREATOR: Parcelable.Creator<Inputs> = object : Parcelable.Creator<Inputs> {
                    // Each read is asserted non-null with !!, which matches the non-null strings
                    // writeToParcel wrote in the same nine-field order.
                    override fun createFromParcel(parcel: Parcel) =
                        Inputs(
                            parcel.readString()!!,
                            parcel.readString()!!,
                            parcel.readString()!!,
                            parcel.readString()!!,
                            parcel.readString()!!,
                            parcel.readString()!!,
                            parcel.readString()!!,
                            parcel.readString()!!,
                            parcel.readString()!!
                        )

                    override fun newArray(size: Int): Array<Inputs?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }

        object OnComplete : State(), Parcelable {
            override fun describeContents() = 0
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // Writes one int that createFromParcel reads back, so the parcel's reads and
                // writes stay balanced.
                parcel.writeInt(1)
            }
            @JvmField
            val CREATOR: Parcelable.Creator<OnComplete> =
                object : Parcelable.Creator<OnComplete> {
                    override fun createFromParcel(parcel: Parcel) =
                        OnComplete.also { parcel.readInt() }
                    override fun newArray(count: Int) = arrayOfNulls<OnComplete>(count)
                }
        }

    }

    /**
     * Has no isSubmitted check. Call it before submitting, because both the post and the analytics
     * event read providerId from the snapshot.
     */
    fun setProviderId(id: String) {
        currentState = currentState.copy(providerId = id)
        stateSubject.onNext(currentState)
    }

    fun updateFirstName(text: String) {
        // Returns without changing or emitting state once submission has started. The other update
        // methods use the same check.
        if (isSubmitted) return
        currentState = currentState.copy(firstName = text)
        stateSubject.onNext(currentState)
    }

    fun updateLastName(text: String) {
        if (isSubmitted) return
        currentState = currentState.copy(lastName = text)
        stateSubject.onNext(currentState)
    }

    fun updateStreetAddress(text: String) {
        if (isSubmitted) return
        currentState = currentState.copy(street = text)
        stateSubject.onNext(currentState)
    }

    fun updateCity(text: String) {
        if (isSubmitted) return
        currentState = currentState.copy(city = text)
        stateSubject.onNext(currentState)
    }

    fun updateState(text: String) {
        if (isSubmitted) return
        currentState = currentState.copy(state = text)
        stateSubject.onNext(currentState)
    }

    fun updateZip(text: String) {
        if (isSubmitted) return
        // Strips everything except digits before storing the value, so "12a-34" becomes "1234".
        // The length is not limited here.
        currentState = currentState.copy(zip = text.toNumbersOnly())
        stateSubject.onNext(currentState)
    }

    fun updateEmail(text: String) {
        if (isSubmitted) return
        currentState = currentState.copy(email = text)
        stateSubject.onNext(currentState)
    }

    fun updatePhone(text: String) {
        if (isSubmitted) return
        currentState = currentState.copy(phone = text)
        stateSubject.onNext(currentState)
    }

    /**
     * The steps run in this order: send the tap event with the provider id and last name, set the
     * flag, show loading, then subscribe to the request built from the snapshot at that moment.
     */
    fun onSubmitClicked() {
        tracker.sendEvent(ProviderScheduleAnalyticEvent.TapSubmitRequest(
            currentState.providerId,
            currentState.lastName))
        isSubmitted = true
        loadingSubject.onNext(true)
        addDisposableKt(
            repository.submitRequestAppt(currentState.requestApptPost)
                .composeScheduler(schedulerRx2)
                .subscribe({
                    // The dialog text comes from the response's title and message. The positive,
                    // cancel and dismiss callbacks all call dialogCleared, so the screen reaches
                    // OnComplete however the dialog closes.
                    alertSubject.onNext(
                        Alert.DialogMessage(
                            title = Alert.Text(it.title),
                            message = Alert.Text(it.message),
                            positiveAction = Alert.Action(R.string.providers_request_appt_dialog_ok) {
                                dialogCleared()
                            },
                            cancelAction = { dialogCleared() },
                            dismissAction = { dialogCleared() })
                    )
                    loadingSubject.onNext(false)
                },
                    {
                        // Passes the error to the shared handler, then clears loading, as the
                        // success path does after posting its alert.
                        errorHandler.onErrorToResult(it)
                        isSubmitted = false
                        loadingSubject.onNext(false)
                    }
                )
        )
    }

    /**
     * Replaces the Inputs state on the stream with the OnComplete singleton.
     */
    fun dialogCleared() {
        stateSubject.onNext(State.OnComplete)
    }

    /**
     * Removes every character outside ASCII 0-9, including spaces, dashes and non-ASCII digits.
     */
    private fun String.toNumbersOnly() =
        replace("""[^0-9]""".toRegex(), "")
}
