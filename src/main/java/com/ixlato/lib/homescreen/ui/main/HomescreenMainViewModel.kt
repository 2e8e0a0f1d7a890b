/*
 * Turns several home screen repository streams into one parcelable State, and routes taps, alert
 * and popup dismissals and the optional initial screen into navigation and state updates. Every
 * state emitted on stateSubject is also written into SavedStateHandle, and getCurrentState falls
 * back to that saved copy before the first emission. The initialScreenForStateCreation field
 * caches the initial screen status; the subscribers started in init and in getState read and
 * update it. Changes in either auth status trigger a homescreen resync, and the repository streams
 * then feed getState's combined state again. getState must be called to start the content load and
 * the EULA check.
 */
package com.ixlato.lib.homescreen.ui.main

import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.common.action.CommonActionInternalAppLink.Navigation.PUSH
import com.ixlato.lib.component.utils.DhOptional
import com.ixlato.lib.eula.EulaCheckProvider
import com.ixlato.lib.homescreen.analytics.HomeEventAnalytic
import com.ixlato.lib.homescreen.api.AppPopupVisibilityRepository
import com.ixlato.lib.homescreen.api.AppReviewRepository
import com.ixlato.lib.homescreen.api.HomescreenRepository
import com.ixlato.lib.homescreen.api.InitialScreenProvider
import com.ixlato.lib.homescreen.api.responses.AppStartPopup
import com.ixlato.lib.homescreen.api.responses.EmergencyAlertResponse
import com.ixlato.lib.homescreen.model.BottomNavigation
import com.ixlato.lib.homescreen.model.HomeItem
import com.ixlato.lib.homescreen.model.HomeScreenData
import com.ixlato.lib.homescreen.ui.main.HomescreenMainViewModel.InitialScreenState.Completed
import com.ixlato.lib.homescreen.ui.main.HomescreenMainViewModel.InitialScreenState.Showing
import com.ixlato.lib.homescreen.ui.tabs.HomescreenTabsViewModel
import com.ixlato.lib.login.MyChartAuthStatusProvider
import com.ixlato.lib.milton.common.badge.CommonBadgeProvider
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.pagebuilder.api.response.PageBuilderPage
import com.ixlato.lib.providerLogin.ProviderLoginProvider
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import io.reactivex.Observable
import io.reactivex.Single
import kotlinx.coroutines.rx2.asObservable
import kotlinx.parcelize.Parcelize
import timber.log.Timber

class HomescreenMainViewModel(
    private val homeScreenRepository: HomescreenRepository,
    private val appPopupVisibilityRepository: AppPopupVisibilityRepository,
    private val appReviewRepository: AppReviewRepository,
    private val commonBadgeProvider: CommonBadgeProvider,
    private val eulaCheckProvider: EulaCheckProvider,
    private val myChartAuthStatusProvider: MyChartAuthStatusProvider,
    private val providerLoginProvider: ProviderLoginProvider,
    private val initialScreenProvider: InitialScreenProvider,
    private val actionHandler: CommonActionHandler,
    private val errorHandler: Mvvm.ErrorHandler,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val tracker: DhTracker,
    private val savedStateHandle: SavedStateHandle
) : DhBaseViewModel<HomescreenMainViewModel.State>() {

    /**
     * Cached initial screen status used whenever a State is built. The init subscriptions and the
     * stateSubject mirror keep it current, and getState's subscriber stamps it onto every combined
     * state.
     */
    private var initialScreenForStateCreation: InitialScreenState

    init {

        // A restored saved state keeps its status, for example Completed. Otherwise the status
        // starts as NotChecked.
        initialScreenForStateCreation = getCurrentState()?.initialScreenState ?: InitialScreenState.DEFAULT

        // resync homescreen whenever auth status changes
        Observable.merge(
            myChartAuthStatusProvider.authStatusFlow.asObservable(),
            providerLoginProvider.authStatusFlow.asObservable()
        )
            .filter { getCurrentState() != null }
            .distinctUntilChanged()
            .flatMap {
                homeScreenRepository.syncHomescreen().toSingleDefault(true).toObservable()
            }
            .composeScheduler(schedulerRx2)
            .subscribe(
                {
                    Timber.d("Resynced homescreen based on MyChart authentication status change")
                },
                {
                    Timber.e(it, "Error resyncing homescreen based on MyChart authentication status change")
                }
            )
            .addDisposable()

        // Persists every state for restoration. doOnEach also sees completion and error
        // notifications, which carry no value, so the cached status is kept in those cases.
        stateSubject
            .composeScheduler(schedulerRx2)
            .doOnEach {
                initialScreenForStateCreation = it.value?.initialScreenState ?: initialScreenForStateCreation
            }
            .subscribe(
                { savedStateHandle[STATE_HOMESCREEN_MAIN_VIEW] = it },
                { Timber.e(it) }
            )
            .addDisposable()

        // A None flow means there is no initial screen to show. Any other flow is forwarded as
        // navigation and marks the status Showing. If no state exists yet, only the cache records
        // the result until getState's combined state arrives.
        initialScreenProvider.getInitialScreenFlow()
            .composeScheduler(schedulerRx2)
            .subscribe(
                {
                    when (it) {
                        is Mvvm.Flow.None -> initialScreenForStateCreation = Completed
                        else -> {
                            initialScreenForStateCreation = Showing
                            navigationSubject.onNext(it)
                        }
                    }
                    getCurrentState()?.let { lastState ->
                        val nextState = lastState.copy(
                            initialScreenState = initialScreenForStateCreation
                        )

                        stateSubject.onNext(nextState)
                    }
                },
                {
                    // An error is treated like None, so the status becomes Completed rather than
                    // staying NotChecked.
                    Timber.e(it)
                    initialScreenForStateCreation = Completed
                    getCurrentState()?.let { lastState ->
                        val nextState = lastState.copy(
                            initialScreenState = initialScreenForStateCreation
                        )
                        stateSubject.onNext(nextState)
                    }
                }
            )
            .addDisposable()
    }

    /**
     * the [stateSubject] has a null value when the view model is first instantiated
     *
     * we need the current state to be able to determine when to switch tabs,
     * but if there is no state then trying to switch tabs will do nothing
     *
     * if the previous state was stored in [SavedStateHandle]
     * then we can use that and not wait for the async content load
     */
    private fun getCurrentState(): State? {
        // The live subject value wins. The saved handle is only read before this instance emits
        // its first state.
        return stateSubject.value ?: savedStateHandle[STATE_HOMESCREEN_MAIN_VIEW]
    }

    /**
     * Each call adds new subscriptions for the EULA flow and the combined content. Calling it
     * twice subscribes twice.
     */
    fun getState() {
        commonBadgeProvider.checkForUpdates()

        eulaCheckProvider.getEulaFlow()?.composeScheduler(schedulerRx2)
            ?.subscribe(
                {
                    // None means no EULA screen is needed, so nothing is navigated.
                    if (it != Mvvm.Flow.None) {
                        navigationSubject.onNext(it)
                    }
                },
                { Timber.e(it) }
            )
            ?.addDisposable()

        getCurrentState()?.let {
            // A state still marked Showing when getState runs is moved to Completed. The
            // stateSubject mirror then updates the cached status to match.
            if (it.initialScreenState == Showing) {
                getCurrentState()?.let { lastState ->
                    val nextState = lastState.copy(
                        initialScreenState = Completed
                    )
                    stateSubject.onNext(nextState)
                }
            }
        }

        val data = homeScreenRepository.homescreen
        val pageBuilder = homeScreenRepository.homescreenPageBuilder
        val appStartPopup = homeScreenRepository.homescreenAppStartPopup
        val emergencyAlert = homeScreenRepository.emergencyAlert.toObservable()
        val bottomNav = homeScreenRepository.homescreenBottomNavigation

        // combineLatest emits only after all five sources have emitted at least once, and emits
        // again whenever any of them changes.
        Observable.combineLatest(
            data,
            pageBuilder,
            appStartPopup,
            emergencyAlert,
            bottomNav
        ) { homescreenData: HomeScreenData,
            pageBuilderPage: DhOptional<PageBuilderPage>,
            startPopup: DhOptional<AppStartPopup>,
            alert: EmergencyAlertResponse,
            bottomNavigation: BottomNavigation ->
            val bottomTabActions = bottomNavigation.items?.mapNotNull { item ->
                item.action
            }.orEmpty()
            // Show rules come from the popup when present and are otherwise passed as null.
            val shouldShowAppPopup = appPopupVisibilityRepository.shouldShowAppPopup(startPopup.item?.showRules)
            val shouldReviewDisplay = appReviewRepository.shouldReviewDisplay()
            // A page builder page, when present, replaces the plain homescreen data as content.
            val content = pageBuilderPage.item?.let { page ->
                State.HomescreenContent.PageBuilder(page)
            } ?: State.HomescreenContent.Data(homescreenData)
            val initialScreenState = getCurrentState()?.initialScreenState ?: initialScreenForStateCreation
            val popup = startPopup.item?.takeIf { shouldShowAppPopup }

            // Dismissal and review-launch flags are carried over from the current state, so a
            // fresh emission from any source does not bring back a popup or alert the user already
            // dismissed.
            return@combineLatest State(
                content = content,
                _appStartPopup = popup,
                appStartPopupDismissed = getCurrentState()?.appStartPopupDismissed ?: false,
                bottomTabActions = bottomTabActions,
                _emergencyAlert = alert,
                emergencyAlertDismissed = getCurrentState()?.emergencyAlertDismissed ?: false,
                _displayAppReview = shouldReviewDisplay,
                showDrawer = homescreenData.drawerEnabled ?: false,
                launchedReviewFlow = getCurrentState()?.launchedReviewFlow ?: false,
                initialScreenState = initialScreenState
            )
        }.doOnSubscribe { loadingSubject.onNext(true) }
            .composeScheduler(schedulerRx2)
            .subscribe(
                {
                    // Whatever status the combiner picked is replaced here by the cached status.
                    stateSubject.onNext(
                        it.copy(
                            initialScreenState = initialScreenForStateCreation
                        )
                    )
                    loadingSubject.onNext(false)
                },
                {
                    errorHandler.displayError(it)
                    loadingSubject.onNext(false)
                }
            )
            .addDisposable()
    }

    fun alertActionClicked(action: CommonAction, alertTitle: String?) {
        tracker.sendEvent(HomeEventAnalytic.AlertTapped(alertTitle))
        // The analytic is sent first, then the action follows the same path as any other action
        // tap.
        onActionClicked(action)
    }

    fun onActionClicked(action: CommonAction) {
        actionHandler.getFlowForAction(action)
            .composeScheduler(schedulerRx2)
            .subscribe(
                {
                    navigationSubject.onNext(it)
                },
                {
                    // Action errors go to onErrorToResult, unlike content load errors, which go to
                    // displayError.
                    errorHandler.onErrorToResult(it)
                }
            ).addDisposable()
    }

    fun alertViewDismissed() {
        // The visible alert is null once dismissed or when showAlert is not true, so the analytic
        // then receives null.
        tracker.sendEvent(HomeEventAnalytic.AlertDismissed(getCurrentState()?.emergencyAlert?.items?.firstOrNull()?.value))

        getCurrentState()?.let {
            // The alert is hidden locally right away. A failed server dismissal does not restore
            // it.
            stateSubject.onNext(it.copy(emergencyAlertDismissed = true))
        }

        homeScreenRepository.dismissEmergencyAlert()
            .composeScheduler(schedulerRx2)
            .subscribe(
                {
                    Timber.d("Successfully dismissed alert")
                },
                {
                    errorHandler.onErrorToResult(it)
                    Timber.d("Error dismissing alert")
                }
            ).addDisposable()
    }

    fun onLaunchReviewFlow() {
        getCurrentState()?.let {
            // Setting launchedReviewFlow makes State.displayAppReview false.
            stateSubject.onNext(it.copy(launchedReviewFlow = true))
        }
    }

    fun onAppPopupDismissed() {
        // The dismissal is recorded in the repository as well as hidden in the current state.
        appPopupVisibilityRepository.setOnAppPopupDismissed(true)

        getCurrentState()?.let {
            stateSubject.onNext(it.copy(appStartPopupDismissed = true))
        }
    }

    fun onHomeItemClicked(homeItem: HomeItem?, action: CommonAction, analytic: DhTracker.Event?) {
        (analytic ?: homeItem?.properties?.tapAnalytic)?.let {
            tracker.sendEvent(it)
        }

        val state = getCurrentState()

        // Without a state or without any bottom tab actions, the tap sends only its analytic and
        // does not navigate.
        if (state == null || state.bottomTabActions.isEmpty()) {
            return
        }

        Single.just(state.bottomTabActions)
            .flatMap {
                var position = DEFAULT_BOTTOM_INDEX

                if (action is CommonActionInternalAppLink) {
                    // if a link corresponds to one of the bottom tabs,
                    // we'll switch to that tab
                    // instead of pushing a new screen
                    position = it
                        .filterIsInstance<CommonActionInternalAppLink>()
                        .firstOrNull { tabsAction ->
                            val link = action.link ?: return@firstOrNull false

                            return@firstOrNull tabsAction.link?.contains(link) == true && action.navigation == PUSH
                        }?.let { actionForMatchingTab ->
                            it.indexOf(actionForMatchingTab)
                        } ?: DEFAULT_BOTTOM_INDEX
                }

                // The handler's flow is always requested, even when a tab matched. A matching tab
                // discards that flow in favour of a tab switch, but any error from the handler
                // still reaches displayError.
                return@flatMap actionHandler
                    .getFlowForAction(
                        action,
                        homeItem?.properties?.name
                    )
                    .map { flow ->
                        if (position != DEFAULT_BOTTOM_INDEX) {
                            HomescreenTabsViewModel.SwitchTabFlow(position)
                        } else {
                            flow
                        }
                    }
            }.composeScheduler(schedulerRx2)
            .subscribe(
                { navigationSubject.onNext(it) },
                { errorHandler.displayError(it) }
            )
            .addDisposable()
    }

    /**
     * Immutable screen state that is saved through Parcelize. The public popup, alert and review
     * values are body properties computed from the constructor values, so they are recomputed on
     * every copy and after restoring from a parcel rather than stored. Callers toggle the
     * dismissal and launch flags through copy instead of nulling the underlying data, so the raw
     * popup and alert stay available when later states are built.
     */
    @Parcelize
    data class State(
        val content: HomescreenContent,
        private val _appStartPopup: AppStartPopup?,
        val appStartPopupDismissed: Boolean,
        val bottomTabActions: List<CommonAction>,
        private val _emergencyAlert: EmergencyAlertResponse?,
        val emergencyAlertDismissed: Boolean,
        private val _displayAppReview: Boolean,
        val launchedReviewFlow: Boolean,
        val showDrawer: Boolean,
        val initialScreenState: InitialScreenState
    ) : Mvvm.State {

        /**
         * The alert is visible only when one exists, it is not dismissed, and showAlert is exactly
         * true. A null showAlert hides it.
         */
        val emergencyAlert: EmergencyAlertResponse? = _emergencyAlert?.let {
            // if emergency alert is dismissed don't show
            if (emergencyAlertDismissed) {
                null
            } else {
                it
            }
        }?.let {
            // only return if there is a value and showAlert is set to true
            if (it.showAlert == true) {
                it
            } else {
                null
            }
        }

        /**
         * The popup stays null once dismissed, even if getState later supplies a popup again.
         */
        val appStartPopup: AppStartPopup? = if (_appStartPopup == null || appStartPopupDismissed) {
            null
        } else {
            _appStartPopup
        }

        /**
         * The review prompt shows only while the repository allows it and the review flow has not
         * been launched.
         */
        val displayAppReview: Boolean = _displayAppReview && launchedReviewFlow == false

        /**
         * Content is either plain homescreen data or a page builder page. getState chooses the
         * page when one is present.
         */
        @Parcelize
        sealed class HomescreenContent : Parcelable {
            @Parcelize
            data class Data(val data: HomeScreenData) : HomescreenContent()

            @Parcelize
            data class PageBuilder(val page: PageBuilderPage) : HomescreenContent()
        }
    }

    /**
     * Tracks the optional initial screen. NotChecked is the state before the provider answers,
     * Showing means its flow was sent as navigation, and Completed means there is nothing to show,
     * the provider failed, or getState ran while the status was Showing.
     */
    enum class InitialScreenState {
        NotChecked,
        Showing,
        Completed;

        companion object {
            val DEFAULT = NotChecked
        }
    }

    companion object {
        /**
         * Key for the mirrored State in SavedStateHandle. The stateSubject mirror writes it and
         * getCurrentState reads it.
         */
        private const val STATE_HOMESCREEN_MAIN_VIEW = "state_homescreen_main_view"
        /**
         * Position value meaning no bottom tab matched the tapped action, in which case the
         * handler's own flow is navigated.
         */
        const val DEFAULT_BOTTOM_INDEX = -1
    }
}
