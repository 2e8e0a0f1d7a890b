/*
 * Shows floor selection as a Compose-built bottom sheet dialog that shares the main view model
 * with its hosting activity, so choices made in the sheet reach the main screen. The inner view
 * closes the sheet through its onDismiss callback, and the nested Flow object lets flow navigation
 * create and tag the dialog.
 */
package com.ixlato.lib.gozio.ui.floors

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import com.ixlato.lib.gozio.R
import com.ixlato.lib.gozio.ui.main.GozioMainViewModel
import com.ixlato.lib.gozio.ui.main.GozioViewConstants
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.mvvm.FlowFragmentDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class FloorSelectionFragment : BottomSheetDialogFragment() {
    /**
     * sharedViewModel scopes this to the host activity, so the dialog and the main screen use one
     * instance.
     */
    val viewModel: GozioMainViewModel by activityViewModel()

    override fun getTheme(): Int {
        return R.style.GozioBottomSheetDialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext()).apply {
        setContent {
            CommonMdcTheme {
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(0.5f),
                    shape = GozioViewConstants.bottomSheetShape,
                    contentColor = MaterialTheme.colors.background,
                ) {
                    FloorSelectionSheetView(onCloseClick = { dialog?.dismiss() }, viewModel = viewModel)
                }
            }
        }
    }

    override fun onResume() {

        super.onResume()
        (dialog as? BottomSheetDialog)?.behavior?.isHideable = false
    }

    /**
     * Creates a fresh instance on each call and tags it with TAG so the flow can find it later.
     */
    object Flow : FlowFragmentDialog() {
        override fun getFragment(): DialogFragment {
            return newInstance()
        }

        override fun getFragmentTag(): String {
            return TAG
        }
    }

    companion object {
        const val TAG = "FloorSelectionFragment"

        fun newInstance() =
            FloorSelectionFragment()
    }

}
