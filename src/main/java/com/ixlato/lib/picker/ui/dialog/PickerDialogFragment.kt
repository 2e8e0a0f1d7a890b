/*
 * Shows a picker dialog whose Compose UI is driven by a view model shared with the host activity,
 * and acts on the flow events that view model emits. onCreateView builds the Compose content.
 * onStart binds the view model to alert, loading and Rx scheduling helpers tied to this fragment's
 * lifecycle, then asks it to load persons. Every flow event closes the dialog, after either
 * logging out or being handed to the common flow handler.
 */
package com.ixlato.lib.picker.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import com.ixlato.lib.alert.delegate.AlertHandlerDelegateFragment
import com.ixlato.lib.alert.delegate.AlertHandlerDelegateFragmentImpl
import com.ixlato.lib.component.rx.RxLifecycleAutoDispose
import com.ixlato.lib.component.ui.DhBaseActionListener
import com.ixlato.lib.loading.delegate.LoadingManagerDelegateFragment
import com.ixlato.lib.loading.delegate.LoadingManagerDelegateFragmentImpl
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.mvvm.FlowFragmentDialog
import com.ixlato.lib.mvvm.bindViewModel
import com.ixlato.lib.picker.ui.dialog.compose.LogOutAction
import com.ixlato.lib.picker.ui.dialog.compose.PickerDialogView
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel

internal class PickerDialogFragment : DialogFragment() {
    /**
     * Koin's activityViewModel scopes this to the activity, so the host and the dialog see the same
     * state.
     */
    private val dialogViewModel: PickerDialogViewModel by activityViewModel()
    /**
     * Built on first use from the main thread, once the fragment's lifecycle exists.
     */
    private val rxLifecycleAutoDispose by lazy(LazyThreadSafetyMode.NONE) {
        RxLifecycleAutoDispose(lifecycle)
    }
    private val alertDelegate: AlertHandlerDelegateFragment = AlertHandlerDelegateFragmentImpl()
    private val loadingManager: LoadingManagerDelegateFragment = LoadingManagerDelegateFragmentImpl()
    private val scheduler: IObservableSchedulerRx2 by inject()
    private var baseActionListener: DhBaseActionListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = ComposeView(requireContext()).apply {
        setContent {
            CommonMdcTheme {
                PickerDialogView(dialogViewModel = dialogViewModel)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        baseActionListener = activity as? DhBaseActionListener
        // Binding in onStart repeats each time the dialog starts again, with disposal following
        // the lifecycle.
        bindViewModel(
            alertDelegate = alertDelegate,
            loadingManager = loadingManager,
            scheduler = scheduler,
            rxLifecycleAutoDispose = rxLifecycleAutoDispose,
            viewModel = dialogViewModel,
            onState = { },
            onFlow = { flow ->
                when (flow) {
                    is LogOutAction -> {
                        // requireActivity throws if the fragment is no longer attached.
                        dialogViewModel.logOut(requireActivity())
                    }
                    else -> handleMvvmFlow(baseActionListener, flow)
                }
                dismiss()
            }
        )
        // Called on every onStart, after the bindings above are in place, so persons are reloaded
        // each time.
        dialogViewModel.getPersons()
    }

    class Flow : FlowFragmentDialog() {
        /**
         * Each read builds a new dialog instance.
         */
        override fun getFragment(): DialogFragment = newInstance()
    }

    companion object {
        fun newInstance(): PickerDialogFragment {
            return PickerDialogFragment()
        }
    }
}
