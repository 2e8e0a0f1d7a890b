/*
 * Routes actions clicked on the Gozio map screens to history updates, analytics events, state
 * changes and navigation flows. handleAction dispatches on the action's type. Search and history
 * clicks record history, then either post indoor POI details into state or open outdoor details,
 * depending on currentViewType. Wayfinding builds a fragment flow. Detail-navigation clicks ask
 * the repository for an action and feed it back into handleAction. Any other action goes to the
 * common action handler.
 */
package com.ixlato.lib.gozio.ui.main

import androidx.lifecycle.viewModelScope
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.gozio.GozioActions
import com.ixlato.lib.gozio.GozioActions.GozioHistoryItemClick
import com.ixlato.lib.gozio.GozioActions.GozioMainDetailNavigationClick
import com.ixlato.lib.gozio.GozioActions.GozioSearchItemClick
import com.ixlato.lib.gozio.GozioActions.LaunchWayfinding
import com.ixlato.lib.gozio.analytics.GozioAnalyticEvents
import com.ixlato.lib.gozio.analytics.clickActionItemOnDetailView
import com.ixlato.lib.gozio.analytics.launchWayfinding
import com.ixlato.lib.gozio.api.GozioRepository
import com.ixlato.lib.gozio.ui.main.GozioViewType.Indoor
import com.ixlato.lib.gozio.ui.main.GozioViewType.Outdoor
import com.ixlato.lib.gozio.ui.main.GozioViewType.Uninitialized
import com.ixlato.lib.gozio.ui.wayfinding.GozioWayfindingFragment
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import com.squareup.moshi.Moshi
import io.reactivex.functions.Action
import kotlinx.coroutines.launch
import timber.log.Timber

class GozioMainViewModel(
	initialState: GozioMainViewModel.State,
	private val actionHandler: CommonActionHandler,
	private val errorHandler: Mvvm.ErrorHandler,
	private val tracker: DhTracker,
	private val moshi: Moshi,
	private val repository: GozioRepository,
	private val schedulerRx2: IObservableSchedulerRx2
) : DhBaseViewModel<GozioMainViewModel.State>(initialState) {

	/**
	 * placeId is read only in the fallback branch, where it names the place whose detail view
	 * produced the action; null skips that analytics event.
	 */
	fun handleAction(
		action: CommonAction,
		placeId: Int? = null
	) {
		when {
			action is GozioSearchItemClick -> {
				tracker.sendEvent(GozioAnalyticEvents.SelectSearchItem(action.searchItemId, action.searchItemName ?: ""))

				// History is written only when the search item has a name, while the analytics
				// event above sends an empty string in its place.
				action.searchItemName?.let { searchItemName ->
					repository.updateHistory(action.searchItemId, searchItemName)
						.composeScheduler(schedulerRx2)
						.subscribe(
							Action {
								Timber.d("Added or updated history item: ${action.searchItemName}")
							},
							{ Timber.e(it) }
						).addDisposableKt()
				}

				// An Uninitialized view type leaves the click with only analytics and history, so
				// no details load.
				when (currentState.currentViewType) {
					Indoor -> {
						repository.getIndoorPoiDetails(
							currentState.userGZMLocation,
							action.searchItemId,
							currentState.style
						)
							.composeScheduler(schedulerRx2)
							.subscribe(
								{
									// Copies whatever state is current when the details arrive, so
									// changes made after the click are kept.
									currentState.copy(detailParams = it).postToStateSubject()
								},
								{
									displayError(errorHandler, it)
								}
							)
							.addDisposableKt()
					}
					is Uninitialized -> { }
					is Outdoor -> launchOutdoorDetails(action.searchItemId)
				}
			}
			action is GozioHistoryItemClick -> {
				tracker.sendEvent(GozioAnalyticEvents.SelectHistoryItem(action.item.id, action.item.name.value ?: ""))

				// Unlike search clicks, history is updated even when the name is null, with an
				// empty string as the name.
				repository
					.updateHistory(action.item.id, action.item.name.value ?: "")
					.composeScheduler(schedulerRx2)
					.subscribe(
						Action {
							Timber.d("Updated history item: ${action.item}")
						},
						{ Timber.e(it) }
					)
					.addDisposableKt()

				when (currentState.currentViewType) {
					Uninitialized -> { }
					Outdoor -> launchOutdoorDetails(action.item.id)
					Indoor -> {
						repository.getIndoorPoiDetails(
							currentState.userGZMLocation,
							action.item.id,
							currentState.style
						)
							.composeScheduler(schedulerRx2)
							.subscribe(
								{
									currentState.copy(detailParams = it).postToStateSubject()
								},
								{ displayError(errorHandler, it) }
							)
							.addDisposableKt()
					}
				}
			}
			action is LaunchWayfinding -> {
				// The location name feeds only the wayfinding analytics event; navigation below
				// does not wait for this lookup.
				repository.getLocationByPlaceId(action.paramsWayfindingEnd.poiId)
					.subscribe(
						{
							launchWayfinding(tracker, currentState.currentViewType, action, it.item?.name ?: "")
						},
						{ Timber.e(it, "Error getting location for placeId=${action.paramsWayfindingEnd.poiId}") }
					)

				val wayfindingParamResult = getWayfindingParamResult(currentState, currentState.userGZMLocation, action)

				// Debug pcap data in state swaps in the debug flow, which carries the same
				// wayfinding params as the normal flow.
				val flow: Mvvm.Flow = currentState.debugPcapData?.let { debugPcapData ->
					GozioWayfindingFragment.DebugPcapFlow(debugPcapData, wayfindingParamResult)
				} ?: run {
					GozioWayfindingFragment.Flow(wayfindingParamResult)
				}

				navigationSubject.onNext(flow)
			}
			action is GozioMainDetailNavigationClick -> {
				// Runs in viewModelScope, so the lookup is cancelled with the ViewModel.
				viewModelScope.launch {
					val actionFromRepo = repository.getGozioDetailAction(
						userGZMLocation = currentState.userGZMLocation,
						gozioPlaceId = action.gozioPlaceId,
						prevLocationCategory = when (currentState.currentViewType) {
							Outdoor -> "gozio_nav_launch_outdoor_to_outdoor"
							Indoor -> "gozio_nav_launch_indoor_to_outdoor"
							else -> {
								null
							}
						},
						prevPlaceId = action.gozioPlaceId.toString(),
						prevPlaceName = getAnalyticEventDataName(action)
					)

					if (actionFromRepo != null) {
						// The returned action re-enters handleAction without a placeId, so if it
						// reaches the fallback branch no detail-view event is sent.
						handleAction(actionFromRepo)
					} else {
						displayError(
							errorHandler,
							IllegalStateException(
								"Error getting navigation action for gzmLocation=${currentState.userGZMLocation}" +
										" and placeId=${action.gozioPlaceId}"
							)
						)
					}
				}
			}
			else -> {
				// Converts the action into a Moshi JSON value so its properties can be inspected
				// by name; the cast assumes the action serializes to an object.
				val jsonValue = moshi.adapter(Any::class.java).toJsonValue(action) as Map<*, *>
				var launchMapsDirectly = false

				// Actions that open maps directly skip the detail-view analytics event
				jsonValue.entries.forEach {
					// Only the key's presence counts: a launchMapsDirectly property set to false
					// still suppresses the event.
					if (it.key.toString() == "launchMapsDirectly") {
						launchMapsDirectly = true
					}
				}

				if (placeId != null && !launchMapsDirectly) {
					repository.getLocationByPlaceId(placeId)
						.composeScheduler(schedulerRx2)
						.subscribe(
							{ clickActionItemOnDetailView(tracker, currentState.currentViewType, placeId, it.item?.name ?: "", action) },
							{ Timber.e(it, "Error getting location for placeId=$placeId") }
						)
						.addDisposableKt()
				}

				// Navigation proceeds whether or not the analytics lookup above succeeds.
				actionHandler
					.getFlowForAction(action)
					.composeScheduler(schedulerRx2)
					.subscribe(
						{ navigationSubject.onNext(it) },
						{ Timber.e(it) }
					)
					.addDisposableKt()
			}
		}
	}

	/**
	 * Subscribes and disposes at once, so the name is set only if getLocationByPlaceId emits
	 * during subscribe; otherwise an empty string is returned.
	 */
	private fun getAnalyticEventDataName(action: GozioActions.GozioMainDetailNavigationClick): String {
		var prevPlaceName = ""

		repository.getLocationByPlaceId(action.gozioPlaceId)
			.subscribe(
				{ name ->
					prevPlaceName = name.item?.name ?: ""
				},
				{ Timber.e(it, "Error getting location for placeId=${action.gozioPlaceId}") }
			)
			.dispose()

		return prevPlaceName
	}
}
