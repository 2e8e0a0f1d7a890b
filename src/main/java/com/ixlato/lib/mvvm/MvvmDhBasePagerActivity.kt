/*
 * Pager variant of the activity base: in onCreate, after the parent's setup, it passes its view
 * model, alert handler, loading manager, scheduler and lifecycle auto-dispose to bindViewModel,
 * forwarding state and flow changes to the subclass.
 */
package com.ixlato.lib.mvvm

import android.os.Bundle

import com.ixlato.lib.component.ui.DhBaseActivityPager
import com.ixlato.lib.mvvm.flowhandler.DhFlowHandler
import com.ixlato.lib.mvvm.flowhandler.FlowHandler
import com.ixlato.lib.mvvm.flowhandler.handleMvvmFlow

abstract class MvvmDhBasePagerActivity<VM : DhBaseViewModel<*>> : DhBaseActivityPager() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bindViewModel(
            alertDelegate = getAlertHandler(),
            loadingManager = getActivityLoadingManager(),
            scheduler = scheduler,
            rxLifecycleAutoDispose = rxLifecycleAutoDispose,
            viewModel = viewModel,
            onState = { onStateChange(it) },
            onFlow = { onFlowChange(it) }
        )
    }

    abstract val viewModel: VM
    abstract fun onStateChange(state: Mvvm.State)
    open fun onFlowChange(
        flow: Mvvm.Flow,
        flowHandler: FlowHandler = DhFlowHandler()
    ) {
        // handleMvvmFlow reports whether the flow was handled; an unhandled flow throws, so
        // subclasses emitting custom flows must override this and handle them.
        if (!handleMvvmFlow(flowHandler, this, flow)) {
            throw IllegalArgumentException(
                "Error with Activity Mvvm.Flow, $flow was not handled. Override and do it"
            )
        }
    }
}
