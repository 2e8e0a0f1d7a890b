/*
 * Holds the state of the main wayfinding screen and turns user actions into state updates,
 * analytics events and navigation requests. The state is an immutable State record. Each handler
 * reads currentState, changes it with copy and pushes the result into stateSubject, so the latest
 * value there wins. initialize fills in the labels and buildings from the repository, and each
 * state change and onCleared write the state into the SavedStateHandle. A later instance with the
 * same handle then resumes from that saved state.
 */
package com.ixlato.lib.wayfinding.ui.main

import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.loading.LoadingType
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.impl.FilterParamString
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import com.ixlato.lib.wayfinding.WayfindingProvider
import com.ixlato.lib.wayfinding.api.WayfindingRepository
import com.ixlato.lib.wayfinding.api.response.Building
import com.ixlato.lib.wayfinding.api.response.UiLabel
import com.ixlato.lib.wayfinding.api.response.getText
import com.ixlato.lib.wayfinding.ui.path.WayfindingPathFragment
import com.ixlato.lib.wayfinding.ui.select.WayfindingSelectActivity
import com.ixlato.lib.wayfinding.ui.select.WayfindingSelectedResult
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import kotlinx.parcelize.Parcelize

/**
 * View model for the main Wayfinding screen. Responsible for providing strings, managing user
 * input, and processing navigation actions triggered by the user.
 *
 * @param repository Source of the Wayfinding UI labels and buildings
 * @param provider Simple object for configuring the UI labels to retrieve from the Wayfinding
 * label API
 * @param scheduler See [IObservableSchedulerRx2]
 * @param errorHandler See [Mvvm.ErrorHandler]
 * @param tracker Analytics tracker singleton. Should only need to pass in a mock when testing.
 * @property OUT_STATE Used to persist state in the [savedStateHandle], lets the user keep data
 * when the app goes to the background or rotation of the device occurs.
 */
class WayfindingMainViewModel(
    private val repository: WayfindingRepository,
    private val provider: WayfindingProvider,
    private val scheduler: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val tracker: DhTracker = DhTrackerSingleton,
    private val savedStateHandle: SavedStateHandle
) : DhBaseViewModel<WayfindingMainViewModel.State>() {

    companion object {
        /**
         * Key under which the whole State is stored in the SavedStateHandle, both when it is
         * written on each state change and in onCleared and when currentState reads it back.
         */
        private const val OUT_STATE = "out_state"
    }

    /**
     * Loading style this screen passes to its base class, used while loadingSubject is true.
     */
    override var defaultLoadingType: LoadingType =
        LoadingType.IndeterminateCircleFullContent

    init {
        // Keeps the SavedStateHandle in step with every state change, so it holds the latest
        // state whenever the saved state is captured.
        addToDisposables(stateSubject.subscribe { savedStateHandle.set(OUT_STATE, it) })
    }

    /**
     * The current state of the UI. This is the source of truth for the application.
     * It will pull from [stateSubject] if it contains a value, [savedStateHandle] if possible, and
     * finally instantiate a State if all other options have failed.
     */
    private val currentState: State
        get() = stateSubject.value ?: savedStateHandle[OUT_STATE] ?: State(
            screenStrings = State.ScreenStrings(),
            buildingSelectionId = provider.buildingIds.firstOrNull() ?: -1,
            startSelection = null,
            endSelection = null,
            avoidStairs = true
        )

    /**
     * Loads labels and buildings only when something is missing, so a restored state with all five
     * labels and a non-empty building list makes no repository call.
     */
    fun initialize() {
        if (currentState.needUiLabels || currentState.buildings.isEmpty()) {
            // The loading flag is cleared on both the success and the error path below, so it
            // never stays on after the request ends.
            onNext(loadingSubject, true)
            // Make a network call for the UI strings
            val labels = repository.getUiLabels(currentState.buildingSelectionId)
            // Labels are requested for the building selected at call time, while the buildings
            // request takes no building.
            val buildings = repository.getBuildings()
            // zip emits only after both sources have emitted, pairing their values in order. If
            // either source fails, no pair is produced and the error callback runs instead.
            val uiLabelsAndBuildings = Observable.zip(
                labels,
                buildings,
                BiFunction<List<UiLabel>, List<Building>, Pair<State.ScreenStrings, List<Building>>> { uiLabels, buildingsList ->
                    provider.uiLabelIds.run {
                        // Each label is picked by the id the provider configures for it. The
                        // fields are positional, in the order navigation, selectStart, selectEnd,
                        // avoidStairs, start.
                        State.ScreenStrings(
                            uiLabels.getText(navigationId),
                            uiLabels.getText(selectStartId),
                            uiLabels.getText(selectEndId),
                            uiLabels.getText(avoidStairsId),
                            uiLabels.getText(startId)
                        ) to buildingsList
                    }
                }
            )
            // The subscription is kept in the disposables so it can be disposed together with the
            // others.
            addToDisposables(
                uiLabelsAndBuildings
                    .composeScheduler(scheduler)
                    .subscribe({ result ->
                        val (uiStrings, buildingList) = result
                        // The copy is made from currentState when the result arrives, not when the
                        // request was made. Selections the user changed during loading are
                        // therefore kept.
                        stateSubject.onNext(
                            currentState.copy(
                                screenStrings = uiStrings,
                                buildings = buildingList
                            )
                        )
                        onNext(loadingSubject, false)
                    }, { e ->
                        displayError(errorHandler, e)
                        onNext(loadingSubject, false)
                    })
            )
        }
    }

    /**
     * Updates the strings on the screen with the provided information.
     */
    fun updateScreen(
        startSelection: WayfindingSelectedResult? = null,
        endSelection: WayfindingSelectedResult? = null
    ) {
        // Both selections are replaced together. Calling with no arguments sets both to null.
        onNext(loadingSubject, true)
        // The loading flag is raised and lowered around one synchronous push, so the two emissions
        // follow each other with no work in between.
        stateSubject.onNext(
            currentState.copy(
                startSelection = startSelection,
                endSelection = endSelection
            )
        )
        onNext(loadingSubject, false)
    }

    /**
     * A null selection clears the start point.
     */
    fun onStartSelected(selection: WayfindingSelectedResult?) =
        stateSubject.onNext(currentState.copy(startSelection = selection))

    fun onEndSelected(selection: WayfindingSelectedResult?) =
        stateSubject.onNext(currentState.copy(endSelection = selection))

    /**
     * Only the first FilterParamString in the set is used, and any other parameter types are
     * ignored.
     */
    fun onBuildingSelected(filterParams: Set<FilterParamValue>) {
        // A building matches when its id, turned to text, equals the filter value. For example, a
        // value of "12" selects the building with id 12.
        filterParams.filterIsInstance<FilterParamString>().firstOrNull()
            ?.let { stringFilter ->
                val buildingId = currentState.buildings
                    .firstOrNull { it.id.toString() == stringFilter.value }
                    ?.id
                // When no building matches, or the list is still empty, the selection is left
                // unchanged.
                buildingId?.let {
                    stateSubject.onNext(
                        currentState.copy(
                            buildingSelectionId = buildingId
                        )
                    )
                }
            }
    }

    fun onSelectStartPointClicked() {
        // The analytics event is sent before the navigation request.
        tracker.sendEvent(WayfindingMainAnalyticEvent.TapStartPoint)
        // Passes the selected building and the selectStart label. A label that has not loaded yet
        // is passed as empty text.
        onNext(
            navigationSubject,
            WayfindingSelectActivity.FlowSelectStart(
                currentState.buildingSelectionId,
                currentState.screenStrings.selectStart.orEmpty()
            )
        )
    }

    fun onSelectEndPointClicked() {
        tracker.sendEvent(WayfindingMainAnalyticEvent.TapEndPoint)
        // Same as the start flow, but it carries the selectEnd label.
        onNext(
            navigationSubject,
            WayfindingSelectActivity.FlowSelectEnd(
                currentState.buildingSelectionId,
                currentState.screenStrings.selectEnd.orEmpty()
            )
        )
    }

    fun onAvoidStairsToggled(avoidStairs: Boolean) {
        // The event records the new toggle value.
        tracker.sendEvent(WayfindingMainAnalyticEvent.TapAvoidStairs(avoidStairs))
        stateSubject.onNext(currentState.copy(avoidStairs = avoidStairs))
    }

    fun onWaypointsSwapClick() {
        tracker.sendEvent(WayfindingMainAnalyticEvent.TapSwap)
        // Both values come from the same state value. For example, start A and end B become start
        // B and end A. If one side is null, the other side moves across and the null takes its
        // place.
        stateSubject.onNext(
            currentState.copy(
                startSelection = currentState.endSelection,
                endSelection = currentState.startSelection
            )
        )
    }

    /**
     * Works only from its arguments, not currentState. The non-null types require the caller to
     * have both points chosen before calling.
     */
    fun onStartButtonClicked(
        buildingSelectionId: Int,
        startSelection: WayfindingSelectedResult,
        endSelection: WayfindingSelectedResult,
        avoidStairs: Boolean
    ) {
        // The analytics event carries the names and ids of both points and the stairs setting.
        tracker.sendEvent(
            WayfindingMainAnalyticEvent.TapStartWayfinding(
                startSelection.name,
                startSelection.id,
                endSelection.name,
                endSelection.id,
                avoidStairs
            )
        )
        // Asks to navigate to the path screen with the same values that were tracked.
        onNext(
            navigationSubject,
            WayfindingPathFragment.Flow(
                buildingSelectionId,
                startSelection,
                endSelection,
                avoidStairs
            )
        )
    }

    override fun onCleared() {
        super.onCleared()
        // Saves the state after the base class has finished clearing. When stateSubject holds no
        // value, the currentState fallback returns this saved state.
        savedStateHandle.set(OUT_STATE, currentState)
    }

    /**
     * - [screenStrings] - UI string labels pulled from the Wayfinding API
     * - [buildings] - The list of buildings pulled from the API
     * - [buildingSelectionId] - The currently selected building
     * - [startSelection] - The user's selection for navigation start
     * - [endSelection] - The user's selection for navigation end
     * - [avoidStairs] - true if the user wants to avoid stairs
     */
    @Parcelize
    data class State(
        val screenStrings: ScreenStrings,
        val buildings: List<Building> = emptyList(),
        val buildingSelectionId: Int,
        val startSelection: WayfindingSelectedResult?,
        val endSelection: WayfindingSelectedResult?,
        val avoidStairs: Boolean
    ) : Mvvm.State {

        /**
         * Returns true if we need to get new UI labels from the wayfinding service
         */
        val needUiLabels: Boolean
            get() = screenStrings.navigation.isNullOrEmpty() ||
                    screenStrings.start.isNullOrEmpty() ||
                    screenStrings.selectEnd.isNullOrEmpty() ||
                    screenStrings.selectStart.isNullOrEmpty() ||
                    screenStrings.avoidStairs.isNullOrEmpty()

        /**
         * This stores UI strings that could be displayed on the screen. Feel free to toss more
         * items in here if you want to display new things on the screen.
         */
        @Parcelize
        data class ScreenStrings(
            val navigation: String? = null,
            val selectStart: String? = null,
            val selectEnd: String? = null,
            val avoidStairs: String? = null,
            val start: String? = null
        ) : Parcelable
    }
}
