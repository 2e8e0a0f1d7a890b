/*
 * Turns a MaterialButtonToggleGroup's checked-button callbacks into an Observable that emits the
 * group each time any of its buttons becomes checked. Off the main thread,
 * Preconditions.checkMainThread fails the observer and no listener is added.
 */
package com.ixlato.lib.mvp2.presenter.rx2

import com.google.android.material.button.MaterialButtonToggleGroup
import com.jakewharton.rxbinding2.internal.Preconditions
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable

class MaterialToggleCheckedChangeOnSubscribe constructor(
        private val view: MaterialButtonToggleGroup
) : Observable<MaterialButtonToggleGroup>() {

    override fun subscribeActual(observer: Observer<in MaterialButtonToggleGroup>) {
        if (!Preconditions.checkMainThread(observer)) {
            return
        }
        val listener = Listener(view, observer)
        // The listener is the Disposable handed to the observer, so disposing the subscription
        // sets isDisposed and stops emissions.
        observer.onSubscribe(listener)
    }

    private inner class Listener(
            view: MaterialButtonToggleGroup,
            observer: Observer<in MaterialButtonToggleGroup>
    ) : MainThreadDisposable() {

        private val checkedListener = MaterialButtonToggleGroup.OnButtonCheckedListener { group, checkedId, isChecked ->
                if (!isDisposed) {
                    // Uncheck events emit nothing; only a button turning checked produces an item.
                    if (isChecked) {
                        observer.onNext(group)
                    }
                }
        }

        init {
            view.addOnButtonCheckedListener(checkedListener)
        }

        override fun onDispose() {
            view.removeOnButtonCheckedListener(checkedListener)
        }
    }
}
