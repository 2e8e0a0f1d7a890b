/*
 * Kotlin extensions that turn Android view events into RxJava 2 streams and shorten subscribing
 * and disposing. The text, spinner, compound-button and focus streams come from RxBinding and use
 * skipInitialValue, so they emit only changes made after subscribing, not the current value.
 * Debouncing of text input uses the scheduler registered under IObservableSchedulerRx2.MAIN in the
 * Koin root scope. The deprecated afterRxTextChange variants are expressed through the newer text
 * functions.
 */
package com.ixlato.lib.component.rx

import android.view.View
import android.widget.CompoundButton
import android.widget.Spinner
import android.widget.TextView

import com.ixlato.lib.component.adapter.DhSpinnerObjectAdapter
import com.ixlato.lib.component.adapter.DhStringSpinnerAdapter
import com.ixlato.lib.component.di.getKoin
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxAdapterView
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

@CheckReturnValue
@JvmOverloads
fun TextView.observeInput(trimInput: Boolean = true): Observable<String> {
    // Emits after every edit, with no duplicate filtering. With trimInput, " ab" and "ab " both
    // emit "ab".
    return RxTextView.afterTextChangeEvents(this)
            .skipInitialValue()
            .map {
                val text = it.editable().toString()
                if (trimInput) text.trim() else text
            }
}

@CheckReturnValue
@JvmOverloads
fun TextView.observeInputWithDebounce(
    debounceTime: Long = 400,
    timeUnit: TimeUnit = TimeUnit.MILLISECONDS,
    callWithoutDebouncePredicate: (searchString: String) -> Boolean = { false }
): Observable<String> {
    // values matching the predicate are emitted without waiting for the debounce timer
    return observeInput().debounce {
        // An empty Observable completes at once, so debounce emits a matching value immediately.
        // Other values wait debounceTime, 400 ms by default, and are dropped if a newer value
        // arrives first. The scheduler is looked up for each value.
        if (callWithoutDebouncePredicate(it)) Observable.empty()
        else Observable.timer(debounceTime, timeUnit, getKoin().get<Scheduler>(IObservableSchedulerRx2.MAIN))
    }
}

@CheckReturnValue
fun Spinner.observeInput(): Observable<Int> {
    return RxAdapterView.itemSelections(this)
            .skipInitialValue()
}

@CheckReturnValue
fun Spinner.observeInput(adapter: DhStringSpinnerAdapter): Observable<String> {
    // The selected position is used as an index into the adapter.
    return observeInput().map { adapter.getItem(it) }
}

@CheckReturnValue
fun <T> Spinner.observeInput(adapter: DhSpinnerObjectAdapter<T>): Observable<T> {
    // Only the second component of the adapter's item at that position is emitted.
    return observeInput().map { adapter.getItem(it).second }
}

@CheckReturnValue
fun CompoundButton.observeInput(): Observable<Boolean> {
    return RxCompoundButton.checkedChanges(this)
            .skipInitialValue()
}

@Deprecated("Duplicate of TextView.observeInput(), use that instead",
        ReplaceWith("observeInput().distinctUntilChanged()", "com.ixlato.lib.component.rx")
)
@CheckReturnValue
fun TextView.afterRxTextChange(): Observable<String> {
    return RxTextView.afterTextChangeEvents(this)
            .skipInitialValue()
            .map {
                val editable = it.editable()
                // A null editable becomes an empty string.
                editable?.toString() ?: ""
            }
            .distinctUntilChanged()
}

@Deprecated("Duplicate of TextView.observeInputWithDebounce(), use that instead",
    ReplaceWith("observeInputWithDebounce().distinctUntilChanged()", "com.ixlato.lib.component.rx")
)
@CheckReturnValue
fun TextView.afterRxTextChange(
    debounceTime: Long,
    debounceUnit: TimeUnit = TimeUnit.MILLISECONDS
): Observable<String> {
    // Consecutive equal debounced strings are emitted only once.
    return observeInputWithDebounce(debounceTime, debounceUnit).distinctUntilChanged()
}

@CheckReturnValue
fun View.onRxFocusChange(): Observable<Boolean> {
    return RxView.focusChanges(this)
            .skipInitialValue()
            .distinctUntilChanged()
}

@CheckReturnValue
fun Disposable?.disposeNullable(): Nothing? {
    // Disposes only if not already disposed. It always returns null, so a caller can write field =
    // field.disposeNullable() to dispose and drop the reference in one step.
    if (this != null && !isDisposed) {
        dispose()
    }
    return null
}

@CheckReturnValue
fun <T> Observable<T>.subscribeBy(
        onSuccess: (T) -> Unit,
        onError: (t: Throwable) -> Unit
): Disposable {
    // Both callbacks go straight to subscribe, so failures reach onError instead of RxJava's
    // default handling for a missing error callback.
    return subscribe({
        onSuccess.invoke(it)
    }, {
        onError.invoke(it)
    })
}

@CheckReturnValue
fun <T> Single<T>.subscribeBy(
        onSuccess: (T) -> Unit,
        onError: (t: Throwable) -> Unit
): Disposable {
    return subscribe({
        onSuccess.invoke(it)
    }, {
        onError.invoke(it)
    })
}

@CheckReturnValue
fun <T> Completable.subscribeBy(
        onSuccess: () -> Unit,
        onError: (t: Throwable) -> Unit
): Disposable {
    // Completable carries no value, so onSuccess runs on completion without an argument.
    return subscribe({
        onSuccess.invoke()
    }, {
        onError.invoke(it)
    })
}

@CheckReturnValue
fun <T> Flowable<T>.subscribeBy(
        onSuccess: (T) -> Unit,
        onError: (t: Throwable) -> Unit
): Disposable {
    return subscribe({
        onSuccess.invoke(it)
    }, {
        onError.invoke(it)
    })
}
