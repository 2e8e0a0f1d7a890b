/*
 * Provides the glue between a view model's four observable streams (state, navigation, alerts,
 * loading) and the screen that renders them, plus test helpers for the same streams. The relay
 * extensions wrap a message in an alert type and push it into the alert relay. Each bindViewModel
 * overload subscribes once per stream on the given scheduler and routes errors to onError. The
 * LifecycleOwner overload ties each subscription to the auto-dispose helper, while the ViewGroup
 * overload hands them to a caller-owned CompositeDisposable. The test helpers merge the streams
 * into one TestObserver and then check each emission against a list of assertions.
 */
package com.ixlato.lib.mvvm

import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleOwner
import com.ixlato.lib.alert.Alert
import com.ixlato.lib.alert.delegate.AlertHandlerDelegate
import com.ixlato.lib.component.rx.RxLifecycleAutoDispose
import com.ixlato.lib.loading.delegate.LoadingManagerDelegate
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.TestObserver
import kotlin.reflect.KFunction2
import timber.log.Timber

fun PublishRelay<Alert<*>>.snackbar(message: CharSequence) =
    accept(Alert.SnackbarMessage(message))

fun PublishRelay<Alert<*>>.snackbar(@StringRes messageResId: Int) =
    accept(Alert.SnackbarMessage(messageResId))

fun PublishRelay<Alert<*>>.toast(message: CharSequence) =
    accept(Alert.ToastMessage(message))

fun PublishRelay<Alert<*>>.toast(@StringRes messageResId: Int) =
    accept(Alert.ToastMessage(messageResId))

@CheckReturnValue
fun <S : Mvvm.State> DhBaseViewModel<S>.assertValues(): io.reactivex.observers.TestObserver<Any> {
    // Emissions from all four streams land in one TestObserver in the order they arrive, so the
    // assertion list must follow that interleaving.
    return Observable.merge(
        // repeated identical states are emitted only once
        stateObservable.distinctUntilChanged(),
        navigationObservable,
        alertObservable,
        loadingObservable
    ).test()
}

@CheckReturnValue
fun TestObserver<Any>.assertValues(assertions: List<(Any) -> Unit>) {
    // An empty observer is rejected first, so an empty assertion list can never pass vacuously.
    if (values().isEmpty()) throw IllegalArgumentException("Error there are no values to assert, make sure the TestObserver is actually triggered")
    // Assertion i runs against value i, and values with no matching assertion are skipped here.
    // Any failing assertion therefore surfaces before the count checks below.
    values().forEachIndexed { i, item ->
        assertions.getOrNull(i)?.invoke(item)
    }
    // With 3 values and 2 assertions, the first two values are checked and then this throws "only
    // 2 items ... found 3".
    if (assertions.size < values().size)
        throw java.lang.IllegalArgumentException(
            "Error there should only be ${
                assertions.size
            } items emitted in this test but found ${values().size}"
        )
    // With 2 values and 4 assertions, both values are checked and then this reports 2 extra
    // assertions.
    if (assertions.size > values().size)
        throw java.lang.IllegalArgumentException(
            "There were more assertions than" +
                " emissions. Extra assertions: ${assertions.size - values().size}"
        )
}

/**
 * This default only logs. Because the error reaches a subscribe error handler, the stream that
 * failed has already terminated and stops delivering.
 */
fun mvvmDefaultError(throwable: Throwable) {
    Timber.e(throwable, "An error occurred in Mvvm subscription! message: ${throwable.message}")
}

fun mvvmDefaultLoading(loadingManager: LoadingManagerDelegate, loading: Mvvm.Loading) {
    loadingManager.toggleLoading(loading.type, loading.show)
}

fun mvvmDefaultAlert(alertDelegate: AlertHandlerDelegate, alert: Alert<*>) {
    alertDelegate.displayError(alert)
}

/**
 * onLoading and onAlert take function references that receive the delegate, so a caller can swap
 * the behaviour and still reach the same manager or handler.
 */
fun <S : Mvvm.State> LifecycleOwner.bindViewModel(
    alertDelegate: AlertHandlerDelegate,
    loadingManager: LoadingManagerDelegate,
    scheduler: IObservableSchedulerRx2,
    rxLifecycleAutoDispose: RxLifecycleAutoDispose,
    viewModel: DhBaseViewModel<S>,
    onError: (Throwable) -> Unit = ::mvvmDefaultError,
    onLoading: KFunction2<LoadingManagerDelegate, Mvvm.Loading, Unit> = ::mvvmDefaultLoading,
    onAlert: KFunction2<AlertHandlerDelegate, Alert<*>, Unit> = ::mvvmDefaultAlert,
    onState: (S) -> Unit,
    onFlow: (Mvvm.Flow) -> Unit
) {
    // Unlike the ViewGroup overload, state is not passed through distinctUntilChanged here, so
    // repeated equal states all reach onState.
    viewModel.stateObservable.compose(scheduler.schedule())
        .subscribe({ onState(it) }, { onError(it) }).also {
            // Each disposable is registered with the lifecycle state read when binding runs, so
            // when the call is made decides the state each subscription is tied to.
            rxLifecycleAutoDispose.add(it, this.lifecycle.currentState)
        }

    viewModel.navigationObservable.compose(scheduler.schedule())
        .subscribe({ onFlow(it) }, { onError(it) }).also {
            rxLifecycleAutoDispose.add(it, this.lifecycle.currentState)
        }

    viewModel.alertObservable.compose(scheduler.schedule())
        .subscribe({ onAlert(alertDelegate, it) }, { onError(it) }).also {
            rxLifecycleAutoDispose.add(it, this.lifecycle.currentState)
        }

    viewModel.loadingObservable.compose(scheduler.schedule())
        .subscribe({ onLoading(loadingManager, it) }, { onError(it) }).also {
            rxLifecycleAutoDispose.add(it, this.lifecycle.currentState)
        }
}

/**
 * The caller owns compositeDisposable and must dispose or clear it. Nothing in this overload ends
 * the subscriptions.
 */
fun <S : Mvvm.State> ViewGroup.bindViewModel(
    alertDelegate: AlertHandlerDelegate,
    loadingManager: LoadingManagerDelegate,
    scheduler: IObservableSchedulerRx2,
    compositeDisposable: CompositeDisposable,
    viewModel: DhBaseViewModel<S>,
    onError: (Throwable) -> Unit = ::mvvmDefaultError,
    onLoading: KFunction2<LoadingManagerDelegate, Mvvm.Loading, Unit> = ::mvvmDefaultLoading,
    onAlert: KFunction2<AlertHandlerDelegate, Alert<*>, Unit> = ::mvvmDefaultAlert,
    onState: (S) -> Unit,
    onFlow: (Mvvm.Flow) -> Unit
) {
    // Repeated equal states are filtered before scheduling, so onState runs only when the state
    // actually changes.
    viewModel.stateObservable.distinctUntilChanged().compose(scheduler.schedule())
        .subscribe({ onState(it) }, { onError(it) }).also {
            compositeDisposable.add(it)
        }

    viewModel.navigationObservable.compose(scheduler.schedule())
        .subscribe({ onFlow(it) }, { onError(it) }).also {
            compositeDisposable.add(it)
        }

    viewModel.alertObservable.compose(scheduler.schedule())
        .subscribe({ onAlert(alertDelegate, it) }, { onError(it) }).also {
            compositeDisposable.add(it)
        }

    viewModel.loadingObservable.compose(scheduler.schedule())
        .subscribe({ onLoading(loadingManager, it) }, { onError(it) }).also {
            compositeDisposable.add(it)
        }
}
