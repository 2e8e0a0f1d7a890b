/*
 * Forwards each Mvvm.Flow from a view model's navigation stream to onFlow while the calling
 * composable is in composition, and logs stream errors with Timber instead of passing them on.
 */
package com.ixlato.lib.milton

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect

import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler

import timber.log.Timber

@Composable
fun DhBaseViewModel<*>.subscribeToNavigation(
    rx: IObservableSchedulerRx2 = IObservableSchedulerRx2.subscribeIoObserveAndroidMain(),
    onFlow: (Mvvm.Flow) -> Unit
) = DisposableEffect(Unit) {
    // Keyed on Unit, so it subscribes once each time the composable enters composition; a
    // different rx or onFlow passed on recomposition is not picked up.
    val disposable = navigationObservable
        .composeScheduler(rx)
        .subscribe(
            { onFlow(it) },
            { Timber.e(it, "Error with navigation observable in composable") }
        )
    onDispose {
        disposable.dispose()
    }
}
