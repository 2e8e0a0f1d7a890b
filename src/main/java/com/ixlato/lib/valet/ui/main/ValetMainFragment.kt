/*
 * Shows the valet main screen as Compose content bound to ValetMainViewModel. Each onStart begins
 * screen tracking, binds state and flow events, and asks the view model for the screen; onStop
 * ends the tracking. A BarcodeFlow event opens the ZXing scanner, and any scanned text goes back
 * through setBarcode. When the state reports requestSuccess, the hosting activity finishes.
 */
package com.ixlato.lib.valet.ui.main

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import com.ixlato.lib.valet.R
import com.ixlato.lib.valet.analytics.ValetAnalyticScreens
import com.google.zxing.integration.android.IntentIntegrator
import kotlin.LazyThreadSafetyMode
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class ValetMainFragment : DhBaseFragment() {

    companion object {

        private const val EXTRA_NAME = "extra_name"
        /**
         * The launcher's result carries no request code, so this fixed value is passed to
         * parseActivityResult in its place.
         */
        private const val ZXING_BARCODE_REQUEST_CODE = 49374

        /**
         * The name goes into the arguments so that it survives the fragment being recreated; a
         * null name is stored as null.
         */
        fun newInstance(name: String?): ValetMainFragment {
            return ValetMainFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_NAME, name)
                }
            }
        }
    }

    /**
     * Null when there are no arguments or the key is absent.
     */
    private val name: String? by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getString(EXTRA_NAME)
    }

    private val viewModel: ValetMainViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view model instance is shared across view recreation, so a rebuilt ComposeView picks
        // up the current state.
        return ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme {
                    ValetMainView(viewModel = viewModel)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Screen tracking without extra analytics data
        val analyticName = ValetAnalyticScreens.ValetMain.analyticName
        val analyticBundle: Bundle? = null
        // Every start is paired with stopTrackingScreen in onStop.
        DhTrackerSingleton.startTrackingScreen(
            requireActivity(),
            object : DhTracker.Screen<ValetMainFragment>(ValetMainFragment::class.java) {
                override val duetName get() = analyticName
                // Both data properties derive from a null bundle, so no extra screen data is sent.
                override val duetData get() = analyticBundle.getStringifiedMap()
                override val firebaseData get() = analyticBundle
            }
        )

        // Binding runs on every start. BarcodeFlow is handled here because it needs this
        // fragment's launcher, and every other flow goes to the shared handler.
        bindViewModel(
            alertDelegate,
            loadingManager,
            scheduler,
            rxLifecycleAutoDispose,
            viewModel,
            onState = ::onStateChange
        ) { flow ->
            when (flow) {
                is ValetMainViewModel.BarcodeFlow -> barcodeLauncher.launch(
                    IntentIntegrator(activity)
                        .setOrientationLocked(false)
                        .createScanIntent()
                )
                else -> handleMvvmFlow(baseActionListener, flow)
            }
        }

        // A null listener skips the toolbar setup.
        baseActionListener?.run {
            showSubtitle(false)
            showToolbar(true)
        }

        // Returning from the scanner restarts the fragment, so the screen is requested again at
        // that point too.
        viewModel.getValetScreen()
    }

    override fun onStop() {
        super.onStop()
        DhTrackerSingleton.stopTrackingScreen()
    }

    private fun onStateChange(state: ValetMainViewModel.State) {
        // The title falls back to the string resource when either the style or its title is null.
        activity?.title = state.style?.title ?: getString(R.string.valet_main_title)

        // A successful request closes the whole activity, not just this fragment.
        if (state.requestSuccess) {
            activity?.finish()
        }
    }

    /**
     * This is registered as a field initializer, so registration happens before the fragment is
     * created, as registerForActivityResult requires.
     */
    private val barcodeLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val intentResult = IntentIntegrator.parseActivityResult(
                ZXING_BARCODE_REQUEST_CODE,
                result.resultCode,
                result.data
            )

            if (intentResult == null) {
                Timber.d("Results null")
            } else if (intentResult.contents.isNullOrEmpty() || result.resultCode == Activity.RESULT_CANCELED) {
                Timber.d("Scan cancelled")
            } else {
                Timber.d("Scanned: ${intentResult.contents}")
                viewModel.setBarcode(intentResult.contents)
            }
        }

    /**
     * Creates the fragment through newInstance, so the name reaches its arguments.
     */
    data class Flow(private val name: String?) : FlowFragment() {

        override fun getFragment(): Fragment = ValetMainFragment.newInstance(name = name)
    }
}
