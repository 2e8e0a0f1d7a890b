/*
 * Connects a fragment to the provider filter screen. In onCreate it subscribes to the shared view
 * model's launch requests and starts ProvidersFilterActivity for each one. The ActivityResult that
 * comes back is passed to the view model. It also reacts to clear-search events on the Rx2Bus.
 * Both subscriptions share one CompositeDisposable, which onStop clears.
 */
package com.ixlato.lib.providers.ui.shared

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.ixlato.lib.milton.common.filter.CommonFilterResult
import com.ixlato.lib.providers.ui.filter.ProvidersFilterActivity
import com.ixlato.lib.rx2.bus.Rx2Bus
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import io.reactivex.Observable
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.disposables.CompositeDisposable
import org.koin.androidx.viewmodel.ext.android.getActivityViewModel
import timber.log.Timber

class ProviderFilterLifecycleObserver(
  private val context: Context,
  private val fragment: Fragment,
  private val sharedViewModel: ProviderSharedViewModel,
  private val compositeDisposable: CompositeDisposable
) : DefaultLifecycleObserver {
  
  private val scheduler: IObservableSchedulerRx2 = IObservableSchedulerRx2.subscribeIoObserveAndroidMain()
  
  private var getIntentResult: ActivityResultLauncher<Intent>
  
  init {
    // The fragment's registerForActivityResult throws once the fragment is past its created state.
    // Because this call runs at construction, the observer must be built no later than the
    // fragment's onCreate.
    getIntentResult =
      fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult: ActivityResult ->
        sharedViewModel.handleActivityResult(activityResult)
      }
  }
  
  /**
   * This calls requireContext, which throws unless the fragment is already attached. It also gives
   * each observer its own CompositeDisposable.
   */
  constructor(fragment: Fragment) : this(
    context = fragment.requireContext(),
    fragment = fragment,
    // View model shared with the hosting activity, resolved through Koin
    sharedViewModel = fragment.getActivityViewModel<ProviderSharedViewModel>(),
    compositeDisposable = CompositeDisposable()
  )
  
  override fun onCreate(owner: LifecycleOwner) {
    // Errors are only logged with Timber, and an error also ends the subscription, so later launch
    // requests are ignored.
    compositeDisposable.add(
      sharedViewModel.launchFilterParamObservable
        .composeScheduler(scheduler)
        .subscribe(
          { launchFilterParam ->
            getIntentResult.launch(
              ProvidersFilterActivity.Flow(launchFilterParam)
                .getLaunchIntent(context))
          },
          { err -> Timber.e(err) }
        )
    )
    
    // Only the event's type matters here, and it carries no data. Each event received clears the
    // filters in the view model.
    compositeDisposable.add(
      Rx2Bus.getInstance()
        .register(ProviderFilterClearSearchEvent::class.java)
        .composeScheduler(scheduler)
        .subscribe(
          { sharedViewModel.onClearFiltersEvent() },
          { err -> Timber.e(err) }
        )
    )
  }
  
  fun launchFilterSelection() {
    // Nothing is started directly here. The activity is launched only by the onCreate
    // subscription.
    sharedViewModel.launchFilterSelection(ON_RESULT_FILTERS)
  }
  
  @CheckReturnValue
  fun getLatestFilters(): Observable<CommonFilterResult> {
    // The view model's stream is returned as is. The caller subscribes and must dispose of it;
    // @CheckReturnValue flags it if the result is ignored.
    return sharedViewModel.filterObservable
  }
  
  override fun onStop(owner: LifecycleOwner) {
    super.onStop(owner)
    // clear disposes both subscriptions but leaves the container reusable. They are added again
    // only in onCreate, not onStart.
    compositeDisposable.clear()
  }
  
  companion object {
    const val ON_RESULT_FILTERS = "on_result_filters"
  }
}
