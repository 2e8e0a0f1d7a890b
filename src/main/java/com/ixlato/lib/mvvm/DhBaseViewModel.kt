/*
 * Holds a screen's view-model streams: a BehaviorSubject of state that replays the latest value to
 * each new subscriber, and relays for navigation flows, loading toggles and alerts that deliver
 * only events emitted after subscription. Subscriptions are gathered in one CompositeDisposable
 * and cleared in onCleared. Extension helpers let subclasses emit loading with a default type and
 * route an error handler's result to the alert or navigation stream.
 */
package com.ixlato.lib.mvvm

import androidx.lifecycle.ViewModel

import com.ixlato.lib.alert.Alert
import com.ixlato.lib.loading.LoadingType
import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

abstract class DhBaseViewModel<S : Mvvm.State> : ViewModel() {
    val stateSubject = BehaviorSubject.create<S>()
    val stateObservable: Observable<S> = stateSubject

    val navigationSubject = PublishRelay.create<Mvvm.Flow>()
    val navigationObservable: Observable<Mvvm.Flow> = navigationSubject

    protected val loadingSubject = PublishRelay.create<Mvvm.Loading>()
    val loadingObservable: Observable<Mvvm.Loading> = loadingSubject

    val alertSubject = PublishRelay.create<Alert<*>>()
    val alertObservable: Observable<Alert<*>> = alertSubject

    private val compositeDisposable = CompositeDisposable()

    /**
     * Used whenever the loading onNext overload is called without a type; subclasses may override
     * it.
     */
    protected open var defaultLoadingType: LoadingType = LoadingType.ToolbarLoading

    protected fun addToDisposables(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    fun Disposable.addDisposableKt() =
        compositeDisposable.add(this)

    /** Same as [addDisposableKt], under the name many subclasses call. */
    fun Disposable.addDisposable() = addDisposableKt()

    /** Same as [addDisposableKt] with the disposable as an argument, as most subclasses call it. */
    @JvmName("addDisposableArg")
    fun addDisposableKt(disposable: Disposable) = compositeDisposable.add(disposable)

    protected fun disposeDisposables() {
        // clear disposes the current subscriptions but keeps the container usable, so later ones
        // can still be added.
        compositeDisposable.clear()
    }

    override fun onCleared() {
        disposeDisposables()
    }

    /**
     * Exposes the protected onCleared so tests can trigger disposal.
     */
    fun testOnCleared() {
        onCleared()
    }

    protected fun PublishRelay<Mvvm.Loading>.onNext(
        show: Boolean,
        loadingType: LoadingType = defaultLoadingType
    ) {
        onNext(Mvvm.Loading(loadingType, show))
    }

    fun <T : Any> PublishRelay<T>.onNext(t: T) {
        accept(t)
    }

    /** Argument forms of the two relay helpers above, as most subclasses call them. */
    @JvmName("onNextLoadingArg")
    protected fun onNext(
        relay: PublishRelay<Mvvm.Loading>,
        show: Boolean,
        loadingType: LoadingType = defaultLoadingType
    ) = relay.onNext(show, loadingType)

    @JvmName("onNextArg")
    fun <T : Any> onNext(relay: PublishRelay<T>, t: T) = relay.onNext(t)

    fun Mvvm.ErrorHandler.displayError(throwable: Throwable) {
        // The when covers both sealed ErrorResult subclasses, so every result reaches exactly one
        // stream.
        when (val result = onErrorToResult(throwable)) {
            is Mvvm.ErrorHandler.ErrorResult.ErrorAlert -> {
                alertSubject.onNext(result.errorData)
            }
            is Mvvm.ErrorHandler.ErrorResult.ErrorNavigation -> {
                navigationSubject.onNext(result.errorData)
            }
        }
    }

    /** Argument form of [displayError], as most subclasses call it. */
    @JvmName("displayErrorArg")
    fun displayError(errorHandler: Mvvm.ErrorHandler, throwable: Throwable) =
        errorHandler.displayError(throwable)
}
