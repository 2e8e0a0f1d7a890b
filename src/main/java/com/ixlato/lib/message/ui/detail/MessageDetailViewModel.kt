/*
 * Loads one message from the repository, turns the response into a parcelable State and pushes it
 * to observers, while also routing common actions to navigation and logging link taps and web view
 * failures. getMessageDetail raises the loading flag, maps the response into a State, and lowers
 * the flag on both success and error; success also keeps the state in currentState. onUrlClick
 * reads that kept state, so a tap before any successful load reports a null id and title. Every
 * subscription is registered with addDisposableKt so the base view model can dispose of it.
 */
package com.ixlato.lib.message.ui.detail

import android.os.Parcel
import android.os.Parcelable

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.message.analytics.MessageDetailAnalyticEvent
import com.ixlato.lib.message.api.MessageRepository
import com.ixlato.lib.message.api.responses.MessageDetailResponse
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler

import timber.log.Timber

class MessageDetailViewModel(
    private val repository: MessageRepository,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val actionHandler: CommonActionHandler,
    private val tracker: DhTracker
) : DhBaseViewModel<MessageDetailViewModel.State>() {
    companion object {
        const val DEFAULT_SEARCH_DELAY_MILLISECONDS = 1500L
    }

    /**
     * Last successfully loaded state; it stays null until the first load succeeds and is replaced
     * on each later success.
     */
    private var currentState: State? = null

    fun getMessageDetail(params: MessageDetailParams) {
        // The flag goes up before the request and comes down in both the success and error
        // branches, so it never stays on once a call finishes.
        onNext(loadingSubject, true)

        repository.getMessageDetail(params.messageId)
            .map { response ->
                State(response)
            }
            .composeScheduler(schedulerRx2)
            .subscribe(
                { state ->
                    currentState = state
                    // currentState is assigned just before this emit, so onUrlClick reports the id
                    // and title of the message now being shown.
                    stateSubject.onNext(state)
                    onNext(loadingSubject, false)
                },
                { error ->
                    displayError(errorHandler, error)
                    onNext(loadingSubject, false)
                }
            )
            .addDisposableKt()
    }

    fun handleAction(action: CommonAction) {
        // Each emitted navigation item is forwarded to navigationSubject; failures are only
        // logged, so the user sees no error for a failed action.
        actionHandler.getFlowForAction(action)
            .composeScheduler(schedulerRx2)
            .subscribe(
                { navigationItem ->
                    onNext(navigationSubject, navigationItem)
                },
                { error ->
                    Timber.e(error, "Error navigating with item")
                }
            )
            .addDisposableKt()
    }

    fun onUrlClick(url: String) {
        tracker.sendEvent(
            MessageDetailAnalyticEvent.DetailLinkTap(
                currentState?.id,
                currentState?.title,
                url
            )
        )
    }

    fun onWebViewError(url: String, errorCode: Int) {
        // Wraps the url and code in an exception only for logging; nothing is shown to the user
        // and the state is unchanged.
        Timber.e(IllegalStateException("Error in message detail webview. Url: $url Error code: $errorCode"))
    }

    data class State(
        val backgroundColor: CommonColor?,
        val id: String?,
        val title: String?,
        val sender: CommonText?,
        val sentDate: CommonText?,
        val subject: CommonText?,
        val messageHtml: String?
    ) : Mvvm.State {

        /**
         * Copies the response field by field; the response's message field becomes messageHtml.
         */
        constructor(response: MessageDetailResponse) : this(
            backgroundColor = response.backgroundColor,
            id = response.id,
            title = response.title,
            sender = response.sender,
            sentDate = response.sentDate,
            subject = response.subject,
            messageHtml = response.message
        )

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<State> = object : Parcelable.Creator<State> {
                // Reads must mirror the writeToParcel order exactly: color, id, title, sender,
                // sentDate, subject, html; the parcelables are read with this class's loader.
                override fun createFromParcel(parcel: Parcel): State =
                    State(
                        parcel.readParcelable(State::class.java.classLoader),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readParcelable(State::class.java.classLoader),
                        parcel.readParcelable(State::class.java.classLoader),
                        parcel.readParcelable(State::class.java.classLoader),
                        parcel.readString()
                    )

                override fun newArray(size: Int): Array<State?> = arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(backgroundColor, flags)
            parcel.writeString(id)
            parcel.writeString(title)
            parcel.writeParcelable(sender, flags)
            parcel.writeParcelable(sentDate, flags)
            parcel.writeParcelable(subject, flags)
            parcel.writeString(messageHtml)
        }
    }
}
