/*
 * Groups disposables by the lifecycle state they were added under and clears a group when a
 * matching lifecycle event arrives. ON_PAUSE clears STARTED, ON_STOP clears CREATED and ON_DESTROY
 * clears INITIALIZED and RESUMED. The instance registers itself as an observer when it is constructed.
 */
package com.ixlato.lib.component.rx

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class RxLifecycleAutoDispose(private val lifecycle: Lifecycle) : LifecycleEventObserver {

    private val disposables: MutableMap<Lifecycle.State, CompositeDisposable> = mutableMapOf()

    init {
        lifecycle.addObserver(this)
    }

    fun add(disposable: Disposable, lifecycleState: Lifecycle.State) {
        // A disposed CompositeDisposable disposes anything added to it right away, so a disposed
        // group is replaced with a fresh one before adding.
        if (disposables[lifecycleState] == null || disposables[lifecycleState]?.isDisposed!!) {
            disposables[lifecycleState] = CompositeDisposable()
        }
        disposables[lifecycleState]!!.add(disposable)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only pause, stop and destroy clear anything; every other event is ignored.
        when (event) {
            Lifecycle.Event.ON_DESTROY -> disposeOnDestroy()
            Lifecycle.Event.ON_STOP -> disposeOnStop()
            Lifecycle.Event.ON_PAUSE -> disposeOnPause()
            else ->{}
        }
    }

    private fun disposeOnDestroy() {
        // clear() disposes the group's contents but leaves the composite open, so later add calls
        // can keep reusing it.
        disposables[Lifecycle.State.INITIALIZED]?.clear()
        disposables[Lifecycle.State.RESUMED]?.clear()
    }

    private fun disposeOnStop() {
        disposables[Lifecycle.State.CREATED]?.clear()
    }

    private fun disposeOnPause() {
        disposables[Lifecycle.State.STARTED]?.clear()
    }
}
