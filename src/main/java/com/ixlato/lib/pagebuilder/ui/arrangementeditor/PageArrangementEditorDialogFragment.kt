/*
 * Shows a page-arrangement editor as a full-height bottom sheet whose content is a Compose view
 * driven by PageArrangementEditorViewModel. Callers launch it through Flow or DebugFlow, which
 * build the fragment with private newInstance factories that put a page id, and optionally a
 * style, into the arguments. In onStart the view model is bound to the alert, loading, scheduler
 * and Rx lifecycle helpers, then initialized with the page id, plus the style when one was passed.
 * View model states come back through updateState, which closes the sheet on DismissDialog.
 */
package com.ixlato.lib.pagebuilder.ui.arrangementeditor

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.ixlato.lib.alert.delegate.AlertHandlerDelegateFragment
import com.ixlato.lib.alert.delegate.AlertHandlerDelegateFragmentImpl
import com.ixlato.lib.component.rx.RxLifecycleAutoDispose
import com.ixlato.lib.component.ui.DhBaseActionListener
import com.ixlato.lib.loading.delegate.LoadingManagerDelegateFragment
import com.ixlato.lib.loading.delegate.LoadingManagerDelegateFragmentImpl
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.mvvm.FlowFragmentDialog
import com.ixlato.lib.mvvm.bindViewModel
import com.ixlato.lib.pagebuilder.api.response.arrangementeditor.PageArrangementEditorStyle
import com.ixlato.lib.pagebuilder.ui.arrangementeditor.PageArrangementEditorViewModel.State
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlin.LazyThreadSafetyMode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class PageArrangementEditorDialogFragment : BottomSheetDialogFragment() {

    /**
     * Read from arguments on first access. It is null when no arguments were set, and onStart then
     * throws.
     */
    private val pageId: String? by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getString(EXTRA_PAGE_ID)
    }

    /**
     * On API 33 and later this uses the typed getParcelable. Older versions use the untyped
     * overload with a safe cast, so a value of another type becomes null. A null style makes
     * onStart use the page-id-only initialize.
     */
    private val style: PageArrangementEditorStyle? by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(EXTRA_STYLE, PageArrangementEditorStyle::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable(EXTRA_STYLE) as? PageArrangementEditorStyle
            }
        }
    }

    private val viewModel: PageArrangementEditorViewModel by viewModel()

    private val alertDelegate: AlertHandlerDelegateFragment = AlertHandlerDelegateFragmentImpl()
    private val loadingManager: LoadingManagerDelegateFragment = LoadingManagerDelegateFragmentImpl()
    private var baseActionListener: DhBaseActionListener? = null

    /**
     * Created on first use from this fragment's lifecycle and passed to bindViewModel in onStart.
     */
    private val rxLifecycleAutoDispose: RxLifecycleAutoDispose by lazy(LazyThreadSafetyMode.NONE) { RxLifecycleAutoDispose(lifecycle) }
    private val scheduler: IObservableSchedulerRx2 by inject()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast relies on BottomSheetDialogFragment creating a BottomSheetDialog.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setDismissWithAnimation(true)
        // The sheet container is looked up only once the dialog is shown. If the lookup returns
        // null, the sheet keeps its default background and peek height.
        dialog.setOnShowListener {
            val sheet: FrameLayout? = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet)
            sheet?.let {
                // Clears the container's background, so only what the Compose content draws is
                // visible.
                it.setBackgroundResource(android.R.color.transparent)
                val behavior = BottomSheetBehavior.from(it)
                // Open the sheet at full screen height
                behavior.peekHeight = dialog.context.resources.displayMetrics.heightPixels
            }
        }

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The UI is a ComposeView built in code rather than an inflated layout, with the editor
        // wrapped in the common theme.
        return ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme {
                    PageArrangementEditorView(viewModel)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // The observers are bound before initialize is called. Because this runs in onStart,
        // binding and initialization repeat every time the fragment starts again.
        bindViewModel(
            alertDelegate,
            loadingManager,
            scheduler,
            rxLifecycleAutoDispose,
            viewModel,
            onState = { updateState(it) },
            onFlow = { handleMvvmFlow(baseActionListener, it) }
        )

        // A missing page id fails here. The style-only factory always stores one, so DebugFlow
        // launches pass this check.
        val safePageId = pageId ?: throw IllegalArgumentException("pageId was null")
        when (val safeStyle = style) {
            null -> viewModel.initialize(safePageId)
            else -> viewModel.initialize(safeStyle, safePageId)
        }
    }

    /**
     * DismissDialog is the only state handled, and it closes the sheet.
     */
    private fun updateState(state: State) {
        when (state) {
            is State.DismissDialog -> dismiss()
            is State.ViewData -> Unit
        }
    }

    /**
     * Normal launch path. As a data class, two Flows with the same pageId are equal.
     */
    data class Flow(private val pageId: String) : FlowFragmentDialog() {

        override fun getFragment(): DialogFragment {
            return newInstance(pageId)
        }

        override fun getFragmentTag(): String {
            return TAG
        }
    }

    /**
     * Launch path that supplies a style instead of a real page id.
     */
    data class DebugFlow(private val style: PageArrangementEditorStyle) : FlowFragmentDialog() {

        override fun getFragment(): DialogFragment {
            return newInstance(style)
        }

        override fun getFragmentTag(): String {
            return TAG
        }
    }

    companion object {

        private fun newInstance(pageId: String): PageArrangementEditorDialogFragment = PageArrangementEditorDialogFragment().apply {
            arguments = bundleOf(
                EXTRA_PAGE_ID to pageId
            )
        }

        /**
         * Stores the fixed page id "-1" next to the style. This satisfies the null check in
         * onStart, and the style selects the two-argument initialize.
         */
        private fun newInstance(style: PageArrangementEditorStyle): PageArrangementEditorDialogFragment = PageArrangementEditorDialogFragment().apply {
            arguments = bundleOf(
                EXTRA_PAGE_ID to "-1",
                EXTRA_STYLE to style
            )
        }

        private const val EXTRA_PAGE_ID = "extra_page_id"
        private const val EXTRA_STYLE = "extra_style"

        /**
         * Both Flow and DebugFlow show the dialog under this one tag.
         */
        private const val TAG = "PageArrangementEditorFragment"
    }
}
