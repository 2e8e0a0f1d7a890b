/*
 * Fragment base that ties a view model to the screen while the fragment is started. onStart starts
 * the alert and loading delegates, then binds the view model, sending state updates to
 * onStateChange and flow events to onFlowChange. onStop stops both delegates. Subscriptions added
 * through addToDisposables go to a lifecycle-bound auto-dispose helper, tagged with the lifecycle
 * state current at that moment. The host activity serves as the action listener between attach and
 * detach.
 */
package com.ixlato.lib.mvvm

import android.content.Context

import androidx.fragment.app.Fragment

import com.ixlato.lib.alert.delegate.AlertHandlerDelegateFragment
import com.ixlato.lib.alert.delegate.AlertHandlerDelegateFragmentImpl
import com.ixlato.lib.component.di.getKoin
import com.ixlato.lib.component.rx.RxLifecycleAutoDispose
import com.ixlato.lib.component.ui.DhBaseActionListener
import com.ixlato.lib.loading.delegate.LoadingManagerDelegateFragment
import com.ixlato.lib.loading.delegate.LoadingManagerDelegateFragmentImpl
import com.ixlato.lib.mvvm.flowhandler.DhFlowHandler
import com.ixlato.lib.mvvm.flowhandler.FlowHandler
import com.ixlato.lib.mvvm.flowhandler.handleMvvmFlow
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2

import io.reactivex.disposables.Disposable

import org.koin.core.annotation.KoinInternalApi
import org.koin.mp.KoinPlatformTools

import timber.log.Timber

abstract class MvvmFragment<VM : DhBaseViewModel<*>> : Fragment() {

    protected val rxLifecycleAutoDispose = RxLifecycleAutoDispose(lifecycle)
    /**
     * Set in onAttach only when the host context implements DhBaseActionListener, and cleared in
     * onDetach. It stays null otherwise, and onFlowChange passes that null on to handleMvvmFlow.
     */
    protected var baseActionListener: DhBaseActionListener? = null
        private set

    protected val alertDelegate: AlertHandlerDelegateFragment = AlertHandlerDelegateFragmentImpl()

    protected val loadingManager: LoadingManagerDelegateFragment =
        LoadingManagerDelegateFragmentImpl()

    @OptIn(KoinInternalApi::class)
    private val rootScope = getKoin().scopeRegistry.rootScope

    /**
     * Resolved from the Koin root scope on first access, which is normally the first onStart.
     */
    protected val scheduler by lazy(KoinPlatformTools.defaultLazyMode()) { rootScope.get<IObservableSchedulerRx2>() }

    abstract fun onStateChange(state: Mvvm.State)

    abstract val viewModel: VM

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
        // Both delegates are started before bindViewModel runs, and that call receives them.
        alertDelegate.onStart(this)
        loadingManager.onStart(this)

        // Runs on every onStart, so a fragment that is stopped and started again is bound again.
        bindViewModel(alertDelegate, loadingManager, scheduler, rxLifecycleAutoDispose,
            viewModel, onState = ::onStateChange, onFlow = { onFlowChange(it) })
    }

    override fun onStop() {
        super.onStop()
        alertDelegate.onStop()
        loadingManager.onStop()
    }

    /**
     * Returns normally when handleMvvmFlow reports the flow handled, and otherwise throws
     * IllegalArgumentException. Subclasses with flows the default handler does not cover must
     * override this. flowHandler defaults to a fresh DhFlowHandler on each call.
     */
    open fun onFlowChange(flow: Mvvm.Flow, flowHandler: FlowHandler = DhFlowHandler()) {
        if (handleMvvmFlow(flowHandler, baseActionListener, flow)) {
        } else {
            throw IllegalArgumentException("Error with Fragment Mvvm.Flow, $flow was not handled. Override and do it")
        }
    }

    protected fun addToDisposables(disposable: Disposable) {
        // The state when the disposable is added, e.g. RESUMED if called from onResume, is passed
        // to the helper with it.
        val currentState = lifecycle.currentState
        rxLifecycleAutoDispose.add(disposable, currentState)
    }

    /** convienence method of above. */
    protected fun Disposable.addDisposableKt() {
        // Same as addToDisposables, written as an extension so a subscription chain can end with
        // addDisposableKt().
        val currentState = lifecycle.currentState
        rxLifecycleAutoDispose.add(this, currentState)
    }
}
