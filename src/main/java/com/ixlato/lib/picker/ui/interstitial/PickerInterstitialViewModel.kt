/*
 * Loads the proxy-picker interstitial. It zips three repository calls (layout styles, the persons
 * with access to a deep link, and a prompt text) into one display state, and routes to the
 * dashboard when no person comes back. Actions go through the common action handler, which emits a
 * navigation event and then a close state. A state read from the saved state handle at
 * construction is shown at once instead of the loading flag, and it is written back on clear.
 */
package com.ixlato.lib.picker.ui.interstitial

import androidx.lifecycle.SavedStateHandle
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.setu.person.BridgePerson
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.picker.PickerProvider
import com.ixlato.lib.picker.api.PickerRepository
import com.ixlato.lib.picker.api.response.PickerLayoutResponseInterstitial
import com.ixlato.lib.picker.ui.interstitial.model.PickerInterstitialItem
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import io.reactivex.Observable
import kotlinx.parcelize.Parcelize

class PickerInterstitialViewModel(
	private val repository: PickerRepository,
	private val actionHandler: CommonActionHandler,
	private val scheduler: IObservableSchedulerRx2,
	private val errorHandler: Mvvm.ErrorHandler,
	private val provider: PickerProvider,
	private val savedStateHandle: SavedStateHandle
) : DhBaseViewModel<PickerInterstitialViewModel.State>() {

	// State restored from the saved state handle; re-emitted when proxies are requested and saved again on clear
	private val currentState = savedStateHandle[OUT_STATE] as State?

	fun getProxiesForDeepLink(bridgeDeepLink: String, epicDeepLink: String, decodedMetadata: String) {

		// A restored state is emitted in place of turning loading on, but the requests below still
		// run either way.
		currentState?.let {
			stateSubject.onNext(it)
		} ?: onNext(loadingSubject, true)

		// zip emits only once all three sources have produced an item, and an error from any of
		// them goes to the error callback.
		Observable.zip(
				repository.getLayoutSettingsInterstitial(),
				repository.getEpicPersonsInterstitialWithAccessToDeepLink(epicDeepLink).toObservable(),
				repository.getInterstitialPrompt(decodedMetadata).toObservable(),
				object : io.reactivex.functions.Function3<PickerLayoutResponseInterstitial, List<BridgePerson>, String, State.DataInterstitial> {
					override fun apply(
						t1: PickerLayoutResponseInterstitial,
						t2: List<BridgePerson>,
						t3: String
					): State.DataInterstitial =
						State.DataInterstitial(
							CommonText(t3, t1.titleStyle),
							t2.map { PickerInterstitialItem(it, bridgeDeepLink, t1.personStyle) }
						)
				}
			)
			.compose(scheduler.schedule())
			.subscribe(
				{
					// With no persons there is nothing to pick, so the dashboard modal link is
					// handled instead of showing an empty list.
					if (it.people.isNotEmpty()) {
						stateSubject.onNext(State.DataInterstitial(it.prompt, it.people))
					} else {
						handleAction(CommonActionInternalAppLink.modal(provider.getDashboard()))
					}
					// Loading is switched off on both the success and error paths.
					onNext(loadingSubject, false)
				},
				{
					displayError(errorHandler, it)
					onNext(loadingSubject, false)
				}
			).addDisposableKt()
	}

	fun handleAction(commonAction: CommonAction) {
		actionHandler
			.getFlowForAction(commonAction)
			.subscribe(
				{
					onNext(navigationSubject, it)
					// The close state follows the navigation event, so the view already has its
					// destination when it closes.
					stateSubject.onNext(State.CloseProxyPicker(commonAction))
				},
				{
					displayError(errorHandler, it)
				}
			).addDisposableKt()
	}

	override fun onCleared() {
		super.onCleared()
		// currentState is read once at construction, so this stores that restored value, not
		// states emitted since.
		savedStateHandle[OUT_STATE] = currentState
	}

	sealed class State : Mvvm.State {
		@Parcelize data class DataInterstitial(val prompt: CommonText, val people: List<PickerInterstitialItem>) : State()
		@Parcelize data class CloseProxyPicker(private val action: CommonAction) : State()
	}

	companion object {
		const val OUT_STATE = "out_state"
	}
}
