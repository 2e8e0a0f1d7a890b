/*
 * Loads one provider by id, maps the response into display items plus colour, title and name, and
 * publishes that as a parcelable State through the base class's subjects. Call getProvider before
 * onActionClicked, because the tap analytics event reads the id and name that the load stored. The
 * state is cached, so later getProvider calls replay it instead of fetching again.
 */
package com.ixlato.lib.providers.ui.detail

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.providers.api.ProvidersRepository
import com.ixlato.lib.providers.api.responses.getProviderName
import com.ixlato.lib.providers.api.responses.toDisplayItems
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler

class ProvidersDetailViewModel(private val repository: ProvidersRepository, private val schedulerRx2: IObservableSchedulerRx2, private val errorHandler: Mvvm.ErrorHandler, private val actionHandler: CommonActionHandler, private val tracker: DhTracker): DhBaseViewModel<ProvidersDetailViewModel.State>() {
  /**
   * Parcelled as item count, each item, colour, title, then name; createFromParcel must read them
   * back in that same order.
   */
  data class State(val items: List<CommonLazyItem>, val backgroundColor: CommonColor?, val title: String?, val providerName: String?): Mvvm.State {
    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) = with (parcel) {
      writeInt(items.size)
      items.forEach { writeParcelable(it, flags) }
      writeParcelable(backgroundColor as Parcelable?, flags)
      writeString(title)
      writeString(providerName)
    }
    companion object {
      @JvmField val CREATOR: Parcelable.Creator<State> = object : Parcelable.Creator<State> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel) = parcel.run {
          State(
            items = (0 until readInt()).map { readParcelable<CommonLazyItem>(State::class.java.classLoader) } as List<CommonLazyItem>,
            backgroundColor = readParcelable<Parcelable>(State::class.java.classLoader) as CommonColor?,
            title = readString(),
            providerName = readString()
          )
        }
        override fun newArray(size: Int) = arrayOfNulls<State>(size)
      }
    }
  }

  /**
   * Set by getProvider; while it is null, tap events report an empty id.
   */
  private var params: ProvidersDetailParams? = null
  /**
   * Cached result of the last successful load; once set, getProvider replays it without using
   * params.id.
   */
  private var state: State? = null

  fun getProvider(params: ProvidersDetailParams) {
    this.params = params
    if (state != null) stateSubject.onNext(state!!)
    else {
      // Shows loading before the request; both the success path and the error path turn it off
      // again.
      onNext(loadingSubject, true)
      addDisposableKt(repository.getProvider(params.id)
        .composeScheduler(schedulerRx2)
        .map { response -> State(
          items = response.toDisplayItems(),
          backgroundColor = response.backgroundColor,
          title = response.title,
          providerName = response.getProviderName()
        ) }
        .subscribe({
          // Cached before emitting, so later getProvider calls skip the repository.
          state = it
          stateSubject.onNext(it)
          onNext(loadingSubject, false)
        }, {
          errorHandler.displayError(it)
          onNext(loadingSubject, false)
        }))
    }
  }

  fun onActionClicked(action: CommonAction) {
    // The name prefers the loaded providerName, then the params name, then an empty string.
    tracker.sendEvent(ProvidersDetailAnalyticEvent.TapAction(
      id = params?.id.orEmpty(),
      name = state?.providerName ?: params?.name.orEmpty(),
      commonAction = action
    ))
    // Resolves the action into a navigation result and emits it on navigationSubject; failures go
    // to the error handler instead.
    addDisposableKt(actionHandler.getFlowForAction(action)
      .composeScheduler(schedulerRx2)
      .subscribe({
        onNext(navigationSubject, it)
      }, {
        errorHandler.onErrorToResult(it)
      }))
  }
}
