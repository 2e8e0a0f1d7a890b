/*
 * Loads one library story from the API, turns it into a State holding image, title, date and HTML
 * body, and publishes it through the base view model's state and loading subjects. State assembles
 * these four strings into one HTML page and is Parcelable, so it can be written and restored field
 * by field in a fixed order. getStory keeps the first successful result in currentState and
 * replays it on later calls instead of requesting again. onUrlClicked only reports an analytics
 * event.
 */
package com.ixlato.lib.library.coffey.ui.story

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.library.coffey.HealthLibraryCoffeyProvider
import com.ixlato.lib.library.coffey.analytics.LibraryEventAnalytic
import com.ixlato.lib.library.coffey.api.LibraryApiService
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler

class LibraryStoryViewModel internal constructor(
    private val apiService: LibraryApiService,
    private val provider: HealthLibraryCoffeyProvider,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val tracker: DhTracker
) : DhBaseViewModel<LibraryStoryViewModel.State>() {

    data class State(
        val image: String,
        val name: String,
        val formattedDate: String,
        val htmlBody: String
    ): Mvvm.State, Parcelable {
        /**
         * An empty image string makes showImage false, so the header is an empty string and no img
         * tag is emitted.
         */
        private val showImage: Boolean = image.isNotEmpty()
        private val headerImageHtml = if(showImage)
        """<img width="100%" height="200px;"src="$image"></img>""".trimIndent() else ""

        /**
         * htmlBody is placed into the page as-is, so its tags become part of the markup;
         * trimIndent removes the common leading whitespace of the lines.
         */
        val formattedHtml = """$headerImageHtml
               <body style="margin: 0px; 
                padding: 0px">
                <h3 style="margin: 0px; 
                padding-left: 16px; 
                padding-right: 16px; 
                padding-top: 8px; 
                padding-bottom: 0px;">
                $name
                </h3>
                <div style="margin: 0px; 
                padding-left: 16px; 
                padding-right: 16px; 
                padding-top: 0px; 
                padding-bottom: 8px;">
                $formattedDate
                </div>
                <hr style="margin-top: 0px; 
                margin-bottom: 0px;
                margin-left: 16px;
                margin-right: 16px;
                padding: 0px;"/>
                <div style="margin: 0px; 
                padding-top: 0px; 
                padding-bottom: 8px; 
                padding-left: 16px; 
                padding-right: 16px;">
                $htmlBody
                </div>
                </body>
            """.trimIndent()

        /**
         * Reads the four strings in the same order writeToParcel writes them. Changing either
         * order would swap fields on restore, and the !! makes a null string throw.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(image)
            parcel.writeString(name)
            parcel.writeString(formattedDate)
            parcel.writeString(htmlBody)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<State> = object : Parcelable.Creator<State> {
                override fun createFromParcel(parcel: Parcel): State {
                    return State(parcel)
                }

                override fun newArray(size: Int): Array<State?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Holds the last successfully loaded State and is set only in updateState.
     */
    private var currentState: State? = null

    fun getStory(storyId: String) {
        // Once a story is loaded, any later call re-emits it and returns whatever storyId is
        // passed, so no loading flag is raised and no request is made.
        if (currentState != null) {
            currentState?.let {
                stateSubject.onNext(it)
            }
            return
        }
        // Loading is set true before subscribing and cleared in both the success and the error
        // callback.
        onNext(loadingSubject, true)

        val disposable =
            apiService.getStory(storyId)
                .map { it.toStoryData(provider.baseDomain) }
                .composeScheduler(schedulerRx2)
                .subscribe(
                    {
                        updateState(it)
                        onNext(loadingSubject, false)
                    },
                    {
                        displayError(errorHandler, it)
                        onNext(loadingSubject, false)
                    }
                )

        // Hands the subscription to the base class so it is tracked with the view model's other
        // disposables.
        addDisposableKt(disposable)
    }

    fun onUrlClicked(storyName: String, storyId: String, url: String) {
        tracker.sendEvent(LibraryEventAnalytic.ContentUrlTapped(storyName, storyId, url))
    }

    /**
     * Caching happens only on success, so after an error currentState stays null and the next
     * getStory call requests again.
     */
    private fun updateState(newState: State) {
        currentState = newState
        stateSubject.onNext(newState)
    }
}
