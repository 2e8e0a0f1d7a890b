/*
 * Base fragment that sets the host activity's action listener on attach and clears it on detach,
 * and forwards start and stop to an alert delegate and a loading delegate, passing itself on
 * start. Subclasses register Rx subscriptions through addToDisposables or the addDisposable
 * extension. Both hand the disposable and the current lifecycle state to one lazily built
 * RxLifecycleAutoDispose. The scheduler is resolved from the Koin scope on first use.
 */
package com.ixlato.lib.component.ui

import android.content.Context
import androidx.fragment.app.Fragment
import com.ixlato.lib.alert.delegate.AlertHandlerDelegateFragment
import com.ixlato.lib.alert.delegate.AlertHandlerDelegateFragmentImpl
import com.ixlato.lib.component.rx.RxLifecycleAutoDispose
import com.ixlato.lib.loading.delegate.LoadingManagerDelegateFragment
import com.ixlato.lib.loading.delegate.LoadingManagerDelegateFragmentImpl
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import io.reactivex.disposables.Disposable
import kotlin.LazyThreadSafetyMode.NONE
import kotlin.LazyThreadSafetyMode.SYNCHRONIZED
import org.koin.android.ext.android.getKoin
import timber.log.Timber

abstract class DhBaseFragment : Fragment() {

    /**
     * Set only in onAttach and cleared in onDetach, so it is null outside that window or when the
     * host does not implement DhBaseActionListener.
     */
    var baseActionListener: DhBaseActionListener? = null
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is DhBaseActionListener) {
            baseActionListener = context
        } else {
            Timber.e("Error baseActionListener not set the activity does not extend DhBaseActionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        baseActionListener = null
    }

    override fun onStart() {
        super.onStart()
        alertDelegate.onStart(this)
        loadingManager.onStart(this)
    }

    override fun onStop() {
        super.onStop()
        alertDelegate.onStop()
        loadingManager.onStop()
    }

    protected fun addToDisposables(disposable: Disposable) {
        rxLifecycleAutoDispose.add(disposable, lifecycle.currentState)
    }

    protected fun Disposable.addDisposable() {
        rxLifecycleAutoDispose.add(this, lifecycle.currentState)
    }

    /** Same as [addToDisposables], with the disposable as an argument, as the map fragments call it. */
    @JvmName("addDisposableArg")
    protected fun addDisposable(disposable: Disposable) = addToDisposables(disposable)

    /**
     * Built on first use without locking, so the first access must come from a single thread.
     */
    protected val rxLifecycleAutoDispose by lazy(NONE) {
        RxLifecycleAutoDispose(lifecycle)
    }

    protected val alertDelegate: AlertHandlerDelegateFragment = AlertHandlerDelegateFragmentImpl()

    protected val loadingManager: LoadingManagerDelegateFragment = LoadingManagerDelegateFragmentImpl()

    protected val scheduler by lazy(SYNCHRONIZED) {
        getKoin().get<IObservableSchedulerRx2>()
    }
}
