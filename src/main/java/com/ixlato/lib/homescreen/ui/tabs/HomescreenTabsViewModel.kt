/*
 * Builds and publishes the home screen state: it combines the repository's bottom navigation and
 * toolbar streams into either a NoTabs state (no tab items) or a Tabs state, and pushes it through
 * stateSubject. The init block copies each distinct state from stateObservable into a private
 * cache, which the tab, visibility and deep-link methods read and copy to emit changes. If no Tabs
 * state has been cached yet, those tab methods do nothing. Tab taps resolve an action into a flow:
 * fragment flows switch the selected tab in place, and other flows are sent to navigation. onStart
 * watches app system messages and schedules at most one delayed alert at a time in viewModelScope.
 *
 * getTabIndexFromAuthority finds which bottom tab to open first by matching a link authority
 * against the authorities of the tabs' internal app links.
 */
package com.ixlato.lib.homescreen.ui.tabs

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.common.action.linkUri
import com.ixlato.lib.homescreen.analytics.HomeEventAnalytic
import com.ixlato.lib.homescreen.api.AppSystemMessageRepository
import com.ixlato.lib.homescreen.api.HomescreenRepository
import com.ixlato.lib.homescreen.model.BottomNavigation
import com.ixlato.lib.homescreen.model.BottomTabItem
import com.ixlato.lib.milton.common.badge.CommonBadgeProvider
import com.ixlato.lib.milton.common.theme.CommonToolbar
import com.ixlato.lib.milton.withNotNull
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.picker.api.response.PickerLayoutResponseDialog
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import io.reactivex.Observable
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue
import timber.log.Timber

/**
 * A null or empty authority returns 0, and so does an authority that no tab matches.
 */
fun BottomNavigation.getTabIndexFromAuthority(initialTabAuthority: String?): Int {
    return if (initialTabAuthority.isNullOrEmpty()) {
        0
    } else {
        var tabIndex = 0

        // The loop does not stop at a match, so when several tabs match, the last one's index is
        // returned.
        items?.forEachIndexed { index, bottomMenuItem ->
            (bottomMenuItem.action as? CommonActionInternalAppLink).withNotNull {
                val linkAuthority = linkUri?.authority

                if (!linkAuthority.isNullOrEmpty() && linkAuthority == initialTabAuthority) {
                    tabIndex = index
                }
            }
        }

        tabIndex
    }
}

class HomescreenTabsViewModel(
    private val homeScreenRepository: HomescreenRepository,
    internal val appSystemMessageRepository: AppSystemMessageRepository,
    private val commonBadgeProvider: CommonBadgeProvider,
    private val actionHandler: CommonActionHandler,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val tracker: DhTracker,
) : DhBaseViewModel<HomescreenTabsViewModel.State>() {

    /**
     * The abstract members let the view read the toolbar, tab items and selected index without
     * first checking which variant it holds.
     */
    sealed class State : Mvvm.State {

        abstract val toolbar: CommonToolbar
        abstract val bottomNavigationItems: List<BottomTabItem>
        abstract val selectedTabIndex: Int
        /**
         * One root fragment per tab (a single home root without tabs). It is handed on by copy,
         * so a state that only changes the tab or the visibility keeps the same fragments.
         */
        abstract val rootFragments: List<Fragment>

        @Parcelize
        data class NoTabs(
            override val toolbar: CommonToolbar,
            val pickerLayout: PickerLayoutResponseDialog?,
            override val rootFragments: @RawValue List<Fragment>,
        ) : State() {
            /**
             * These are constants set in the class body, so they are left out of the parcel and
             * rebuilt when the state is restored.
             */
            @IgnoredOnParcel
            override val bottomNavigationItems: List<BottomTabItem> = emptyList()

            @IgnoredOnParcel
            override val selectedTabIndex: Int = 0
        }

        @Parcelize
        data class Tabs(
            val isVisible: Boolean, // Bottom Navigation visibility
            val bottom: BottomNavigation,
            override val selectedTabIndex: Int,
            override val toolbar: CommonToolbar,
            val pickerLayout: PickerLayoutResponseDialog?,
            override val rootFragments: @RawValue List<Fragment>,
        ) : State() {
            /**
             * Derived from bottom.items rather than stored, so it is recomputed after restore;
             * null items give an empty list.
             */
            @IgnoredOnParcel
            override val bottomNavigationItems: List<BottomTabItem> = bottom.items ?: emptyList()
        }
    }

    data class SwitchTabFlow(
        val index: Int,
    ) : Mvvm.Flow

    /**
     * Last state seen on stateObservable. It stays null until the first emission and is the only
     * source the tab methods read.
     */
    private var state: State? = null
    /**
     * Tracks the pending system message alert so a new message cannot start a second countdown
     * while one is active.
     */
    private var systemMessageJob: Job? = null

    init {
        // The filter uses data class equality, so re-emitting an identical state does not reassign
        // the cache.
        stateObservable.composeScheduler(schedulerRx2)
            .filter { it != state }
            .subscribe({ state = it }, { Timber.e(it) })
            .addDisposableKt()
    }

    /**
     * With a cached state and no authority, or with a NoTabs state, the cached state is re-emitted
     * and nothing reloads. A cached Tabs state with an authority emits the deep-linked tab first
     * and then falls through to reload.
     */
    fun getMainScreen(initialTabAuthority: String? = null) {
        commonBadgeProvider.checkForUpdates()
        state?.also {
            if (initialTabAuthority.isNullOrEmpty() || it is State.NoTabs) {
                stateSubject.onNext(it)
                return
            } else if (it is State.Tabs) {
                // Update the state with the deeplink tab
                val state = it.copy(selectedTabIndex = it.bottom.getTabIndexFromAuthority(initialTabAuthority))
                stateSubject.onNext(state)
            }
        }
        // Loading stays on until the first combined emission or an error.
        onNext(loadingSubject, true)
        Observable
            .combineLatest(
                homeScreenRepository.homescreenBottomNavigation,
                homeScreenRepository.homescreenToolbar
            ) { bottomNav, toolbarPickerPair ->
                val items = bottomNav.items
                // The root fragments are built again only when the tab items change.
                val rootFragments = state?.takeIf { it.bottomNavigationItems == items.orEmpty() }?.rootFragments
                    ?: items.toRootFragments(actionHandler).blockingGet().let { listener ->
                        List(listener.numberOfRootFragments) { listener.getRootFragment(it) }
                    }
                // Both null and empty item lists produce NoTabs.
                return@combineLatest if (items.isNullOrEmpty()) {
                    State.NoTabs(
                        toolbar = toolbarPickerPair.toolbar,
                        pickerLayout = toolbarPickerPair.pickerDropdown,
                        rootFragments = rootFragments
                    )
                } else {
                    // A previous selection wins over the authority, so a reload keeps the user's
                    // tab. For example, if the old index is 2 and the authority maps to 0, the new
                    // state still selects 2. The authority only applies when no Tabs state is
                    // cached.
                    val oldState = state as? State.Tabs
                    State.Tabs(
                        isVisible = true,
                        bottom = bottomNav,
                        selectedTabIndex = oldState?.selectedTabIndex
                            ?: bottomNav.getTabIndexFromAuthority(initialTabAuthority),
                        toolbar = toolbarPickerPair.toolbar,
                        pickerLayout = toolbarPickerPair.pickerDropdown,
                        rootFragments = rootFragments
                    )
                }
            }.composeScheduler(schedulerRx2)
            .subscribe({
                // combineLatest can emit again whenever either source emits, and each emission
                // replaces the state.
                stateSubject.onNext(it)
                onNext(loadingSubject, false)
            }, {
                displayError(errorHandler, it)
                onNext(loadingSubject, false)
            }).addDisposableKt()
    }

    fun onStart() {
        homeScreenRepository.homescreenAppSystemMessage
            .composeScheduler(schedulerRx2)
            .subscribe({
                val currentSystemMessageJob = systemMessageJob
                // While an earlier job is still fetching or waiting, a new message is dropped, not
                // queued.
                if (currentSystemMessageJob == null || !currentSystemMessageJob.isActive) {

                    systemMessageJob = viewModelScope.launch {
                        // A null result means no alert is needed, so the job ends at once without
                        // waiting.
                        val systemMessageAlert = appSystemMessageRepository.getSystemMessageAlertIfNeeded(
                            systemMessage = it.item,
                            onPositiveActionListener = ::onAlertSystemMessagePositiveButtonClicked,
                            onDismiss = { onAlertSystemMessageDismissed() }
                        ) ?: return@launch

                        // The job stays active through this wait, which blocks later messages, and
                        // it is cancelled together with viewModelScope.
                        delay(DELAY_TIME)
                        onNext(alertSubject, systemMessageAlert)
                    }
                }
            }, { displayError(errorHandler, it) }).addDisposableKt()
    }

    internal fun onAlertSystemMessagePositiveButtonClicked(action: CommonAction) {
        tracker.sendEvent(HomeEventAnalytic.AppSystemMessageClicked)
        // Failures here go to errorHandler.onErrorToResult, not displayError, so no error is shown
        // through the view model.
        actionHandler.getFlowForAction(action).composeScheduler(schedulerRx2).subscribe({
            onNext(navigationSubject, it)
        }, {
            errorHandler.onErrorToResult(it)
        }).addDisposableKt()
    }

    internal fun onAlertSystemMessageDismissed() = tracker.sendEvent(HomeEventAnalytic.AppSystemMessageDismissed)

    /**
     * Nothing is emitted when the index is already selected or is not below the item count. For
     * example, with 3 items, index 3 is ignored.
     */
    fun onTabChanged(index: Int) {
        val state = state
        if (state is State.Tabs) {
            if (state.selectedTabIndex == index) {
                return
            }
            if (index < (state.bottom.items?.size ?: 0)) {
                val newState = state.copy(selectedTabIndex = index)
                stateSubject.onNext(newState)
            }
        } else {
            // This is reached both for a NoTabs state and when no state has been cached yet.
            Timber.e("Error you cannot click on a tab if the state is not for tabs")
        }
    }

    fun onDrawerOpened() {
        updateBadges()
    }

    private fun updateBadges() {
        commonBadgeProvider.checkForUpdates()
    }

    fun onTabClicked(index: Int) {
        val state = state
        if (state !is State.Tabs) return
        val tabItem = state.bottom.items?.get(index)
        // The tap is tracked before the action is checked, so tabs without an action are still
        // counted.
        tracker.sendEvent(HomeEventAnalytic.BottomTabTapped(tabItem?.name))
        val nextAction = tabItem?.action ?: return
        actionHandler.getFlowForAction(nextAction, tabItem.name)
            .composeScheduler(schedulerRx2)
            .subscribe({ flow ->
                if (flow is FlowFragment) {
                    onTabChanged(index)
                } else {
                    onNext(navigationSubject, flow)
                }
            }, {
                displayError(errorHandler, it)
            }).addDisposableKt()
    }

    /**
     * A visible keyboard hides the bottom navigation, and hiding the keyboard shows it again.
     */
    fun notifyKeyboardVisibility(isKeyboardVisible: Boolean) {
        showBottomNavigation(!isKeyboardVisible)
    }

    /**
     * Only a Tabs state has a visibility flag; in any other state this call does nothing.
     */
    fun showBottomNavigation(show: Boolean) {
        (state as? State.Tabs)?.let {
            val newState = it.copy(isVisible = show)
            stateSubject.onNext(newState)
        }
    }

    companion object {
        // Delay of 60 seconds before the system message alert is shown.
        private const val DELAY_TIME = 60000L
    }
}
