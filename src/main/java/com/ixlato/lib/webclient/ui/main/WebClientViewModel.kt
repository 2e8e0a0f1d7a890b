/*
 * Builds the web screen's state from URL parameters plus the provider's top bar style, and turns
 * intercepted URLs into navigation events. initialize subscribes to topBarStyle on the injected
 * schedulers and pushes a State to stateSubject. interceptedUrlForRedirect asks the action handler
 * for a flow and forwards what it emits to navigationSubject. Both subscriptions are registered
 * with addDisposableKt.
 */
package com.ixlato.lib.webclient.ui.main

import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.common.action.CommonActionWeb
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import com.ixlato.lib.webclient.WebClientProvider
import com.ixlato.lib.webclient.data.WebClientUrlParams
import kotlinx.parcelize.Parcelize
import timber.log.Timber

class WebClientViewModel(
    private val webClientProvider: WebClientProvider,
    private val actionHandler: CommonActionHandler,
    private val schedulerRx2: IObservableSchedulerRx2
) : DhBaseViewModel<WebClientViewModel.State>() {

    /**
     * Every call adds a new subscription, and every topBarStyle emission pushes a fresh State. A
     * null title or url becomes an empty string.
     */
    fun initialize(params: WebClientUrlParams) {
        webClientProvider.getTopBarStyle()
            .composeScheduler(schedulerRx2)
            .subscribe({
                stateSubject.onNext(
                    State(
                        title = params.title ?: "",
                        analyticScreenName = params.analyticScreenName,
                        baseUrl = params.url ?: "",
                        managedNavUrls = params.managedNavLinks,
                        redirectedUrls = params.redirectedUrls,
                        topBarBackgroundColor = it.backgroundColor,
                        topBarTextColor = it.textColor,
                        javaScript = params.javaScript
                    )
                )
            }, {
                // If the style stream fails, the error is logged and the same State is still
                // pushed with both colors null, so the view always gets a state to render.
                Timber.e(it)
                stateSubject.onNext(
                    State(
                        title = params.title ?: "",
                        analyticScreenName = params.analyticScreenName,
                        baseUrl = params.url ?: "",
                        managedNavUrls = params.managedNavLinks,
                        redirectedUrls = params.redirectedUrls,
                        topBarBackgroundColor = null,
                        topBarTextColor = null,
                        javaScript = params.javaScript
                    )
                )
            })
            .addDisposableKt()
    }

    fun interceptedUrlForRedirect(url: String) {
        // Wraps the URL in a CommonActionWeb. Each item the handler's flow emits is sent to
        // navigationSubject, and errors are only logged.
        actionHandler.getFlowForAction(CommonActionWeb("web", url, "internal"))
            .composeScheduler(schedulerRx2)
            .subscribe({
                onNext(
                    navigationSubject,
                    it
                )
            }, { Timber.e(it) })
            .addDisposableKt()
    }

    /**
     * Parcelable, so the state can be written into a Parcel or Bundle. The colors are null when
     * topBarStyle failed.
     */
    @Parcelize
    data class State(
        val title: String,
        val analyticScreenName: String?,
        val baseUrl: String,
        val managedNavUrls: List<String>,
        val redirectedUrls: List<String>,
        val topBarBackgroundColor: CommonColor?,
        val topBarTextColor: CommonColor?,
        val javaScript: String?,
    ) : Mvvm.State
}
