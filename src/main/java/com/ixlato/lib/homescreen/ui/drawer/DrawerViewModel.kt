/*
 * Builds the side drawer's screen state by joining the drawer layout from the repository with live
 * badge counts, and turns drawer taps into navigation. Each change in login status reloads the
 * drawer. Each result is mapped through toState and pushed to the state stream, with the loading
 * flag set around the fetch. A tapped action is kept in a field so that a logout can first show a
 * confirmation dialog and run the same action later.
 */
package com.ixlato.lib.homescreen.ui.drawer

import com.ixlato.lib.alert.Alert
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.common.action.CommonActionProviderLogoutLink
import com.ixlato.lib.homescreen.analytics.HomeEventAnalytic
import com.ixlato.lib.homescreen.api.HomescreenRepository
import com.ixlato.lib.homescreen.api.responses.drawer.HomescreenDrawerResponse
import com.ixlato.lib.homescreen.api.responses.drawer.toDisplayList
import com.ixlato.lib.milton.common.badge.CommonBadge
import com.ixlato.lib.milton.common.badge.CommonBadgeProvider
import com.ixlato.lib.milton.common.theme.CommonBackground
import com.ixlato.lib.milton.common.theme.CommonDivider
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.providerLogin.ProviderLoginProvider
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import kotlinx.coroutines.rx2.asObservable
import kotlinx.parcelize.Parcelize

class DrawerViewModel(
  private val repository: HomescreenRepository,
  private val providerLoginProvider: ProviderLoginProvider,
  private val commonBadgeProvider: CommonBadgeProvider,
  private val actionHandler: CommonActionHandler,
  private val errorHandler: Mvvm.ErrorHandler,
  private val schedulerRx2: IObservableSchedulerRx2,
  private val tracker: DhTracker,
) : DhBaseViewModel<DrawerViewModel.State>() {

  @Parcelize
  data class State(
    val background: CommonBackground?,
    val scrolling: List<CommonLazyItem>,
    val bottom: List<CommonLazyItem>,
    val divider: CommonDivider?,
  ) : Mvvm.State

  /**
   * The last tapped action, kept so getFlowForAction can run it after a sign-out confirmation.
   */
  private var action: CommonAction? = null

  private var drawerDisposable: Disposable? = null

  private var currentState: State = State(
    background = null,
    scrolling = listOf(),
    bottom = listOf(),
    divider = null,
  )

  /**
   * Subscribing to the auth status flow loads the drawer for each status it emits, so the drawer
   * reloads when the user logs in or out.
   */
  init {
    addDisposableKt(
      providerLoginProvider.authStatusFlow
        .asObservable()
        .composeScheduler(schedulerRx2)
        .subscribe(
          {
            getDrawerContent()
          },
          {
            displayError(errorHandler, it)
            onNext(loadingSubject, false)
          },
        ),
    )
  }

  /**
   * The badge update check runs first, so the badge stream can bring fresh counts into the
   * combined result.
   */
  fun getDrawerContent() {
    commonBadgeProvider.checkForUpdates()
    onNext(loadingSubject, true)
    drawerDisposable?.dispose()

    // combineLatest waits until both sources have a value. After that, every new badge map
    // rebuilds the state from the one drawer response, so the state can update many times per
    // fetch.
    addDisposableKt(
      Observable.combineLatest(
        repository.drawer.toObservable(),
        commonBadgeProvider.getBadgeCountMapObservable(),
        BiFunction { drawerResponse, badgeMap ->
          toState(drawerResponse, badgeMap)
        },
      )
        .composeScheduler(schedulerRx2)
        .subscribe(
          {
            currentState = it
            stateSubject.onNext(it)
            onNext(loadingSubject, false)
          },
          {
            displayError(errorHandler, it)
            onNext(loadingSubject, false)
          },
        ).also { drawerDisposable = it },
    )
  }

  /**
   * Gives the raw drawer response without mapping it or changing any view model state.
   */
  fun getDrawer(): Single<HomescreenDrawerResponse> = repository.drawer

  fun onActionClicked(action: CommonAction) {
    this.action = action
    // Signing out asks for confirmation before the action is run
    if (action is CommonActionProviderLogoutLink) {
      // Only logout links show this dialog; no flow is run until getFlowForAction is called.
      onNext(alertSubject, Alert.DialogMessage(message = Alert.Text("Sign Out")))
    } else {
      getFlowForAction()
    }
  }

  fun getFlowForAction() {
    // Does nothing when no action has been tapped yet.
    action?.let { nonNullAction ->
      addDisposableKt(
        actionHandler.getFlowForAction(nonNullAction)
          .composeScheduler(schedulerRx2)
          .subscribe(
            { flow ->
              tracker.sendEvent(HomeEventAnalytic.DrawerItemTap(nonNullAction))
              // The tap is tracked only once a flow has been resolved, right before navigating.
              onNext(navigationSubject, flow)
            },
            {
              errorHandler.onErrorToResult(it)
            },
          ),
      )
    }
  }

  /**
   * Missing scrolling or bottom sections become empty lists, while background and divider are
   * passed on as they are, even when null.
   */
  private fun toState(drawerResponse: HomescreenDrawerResponse, badgeCountMap: Map<CommonBadge.BadgeType, Int>) =
    State(
      background = drawerResponse.background,
      scrolling = drawerResponse.scrolling?.toDisplayList(badgeCountMap) ?: listOf(),
      bottom = drawerResponse.bottom?.toDisplayList(badgeCountMap) ?: listOf(),
      divider = drawerResponse.divider,
    )
}
