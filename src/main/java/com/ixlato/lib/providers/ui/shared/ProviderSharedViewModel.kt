/*
 * Keeps the provider filter selection shared between screens and drives the round trip to the
 * filter picker. The current CommonFilterResult lives in a BehaviorRelay seeded with the default,
 * so filterObservable gives each new subscriber the latest value at once. launchFilterSelection
 * reads that value once and emits ProvidersFilterParams for the screen to open the picker. The
 * picker's answer returns through handleActivityResult, which pushes the new filters into the
 * relay, and onClearFiltersEvent resets the relay to the default.
 */
package com.ixlato.lib.providers.ui.shared

import android.app.Activity.RESULT_OK
import android.os.Build
import android.os.Parcelable

import androidx.activity.result.ActivityResult
import androidx.lifecycle.ViewModel

import com.ixlato.lib.milton.common.filter.CommonFilterResult
import com.ixlato.lib.milton.common.filter.defaultCommonFilterResult
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.providers.ui.filter.ProvidersFilterParams
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

class ProviderSharedViewModel(
    private val schedulerRx2: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler
): ViewModel() {

    private var flowDisposable: Disposable? = null

    // filter relay
    private val relayObservable: BehaviorRelay<CommonFilterResult> = BehaviorRelay.createDefault(defaultCommonFilterResult)
    /**
     * Because the relay is seeded, this Single emits the current filters as soon as it is
     * subscribed.
     */
    private val relaySingle = relayObservable.first(defaultCommonFilterResult)
    val filterObservable: Observable<CommonFilterResult> = relayObservable.defaultIfEmpty(defaultCommonFilterResult)

    /**
     * A PublishSubject does not replay, so the screen must already be subscribed when
     * launchFilterSelection emits, or that launch request is lost.
     */
    private val launchFilterParamStream = PublishSubject.create<ProvidersFilterParams>()
    val launchFilterParamObservable: Observable<ProvidersFilterParams> = launchFilterParamStream

    fun handleActivityResult(result: ActivityResult) {
        result.data?.let { data ->
            (if (result.resultCode == RESULT_OK) data else null)?.let {
                // API 33 and up uses the typed lookup, while older versions cast the extra, so an
                // extra of another type yields null and is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    data.getParcelableExtra("on_result_filters", CommonFilterResult::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    data.getParcelableExtra<Parcelable>("on_result_filters") as? CommonFilterResult
                }
            }?.let {
                onFiltersUpdated(it)
            }
        }
    }

    private fun onFiltersUpdated(filters: CommonFilterResult) {
        relayObservable.accept(filters)
    }

    fun onClearFiltersEvent() {
        relayObservable.accept(defaultCommonFilterResult)
    }

    fun launchFilterSelection(dataResultKey: String) {
        flowDisposable = this@ProviderSharedViewModel.relaySingle
            .composeScheduler(schedulerRx2)
            .subscribe(
                // onSuccess
                { filterResult ->
                    launchFilterParamStream.onNext(ProvidersFilterParams(filterResult.selectedFilters, dataResultKey))
                },

                // onFailure
                {
                    errorHandler.onErrorToResult(it)
                }
            )
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes the latest launch subscription when the ViewModel is cleared.
        flowDisposable?.dispose().also { flowDisposable = null }
    }

    companion object {
        private const val STATE_FILTER_RESULT = "state_filter_result"
    }

}
