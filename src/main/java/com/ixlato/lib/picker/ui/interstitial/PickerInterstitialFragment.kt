/*
 * Hosts a Compose screen that asks the view model for proxies matching a bridge deep link, an epic
 * deep link and metadata, and closes the hosting activity when the view model reports
 * CloseProxyPicker. newInstance stores the three strings as fragment arguments, and lazy
 * properties read them back the first time onStart uses them. In onStart the view model is bound
 * first and the proxy lookup is requested second.
 */
package com.ixlato.lib.picker.ui.interstitial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.mvvm.bindViewModel
import com.ixlato.lib.picker.ui.interstitial.compose.PickerInterstitialView
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class PickerInterstitialFragment : DhBaseFragment() {
    private val viewModel: PickerInterstitialViewModel by viewModel()

    /**
     * Read lazily because newInstance sets arguments only after the constructor has run. NONE
     * skips locking, so this relies on being read from one thread.
     */
    private val epicDeepLink: String by lazy(LazyThreadSafetyMode.NONE) {
        // An absent key and a key stored with a null value both end in the same exception, so a
        // caller must always supply a non-null string.
        if (arguments?.containsKey(EXTRA_DEEPLINK_EPIC) == true) {
            val epicDeepLink = arguments?.getString(EXTRA_DEEPLINK_EPIC)
            epicDeepLink ?: throw IllegalAccessException("Error need to pass in the epic deeplink")
        } else {
            throw IllegalAccessException("Error need to pass in the epic deeplink")
        }
    }

    private val bridgeDeepLink: String by lazy(LazyThreadSafetyMode.NONE) {
        if (arguments?.containsKey(EXTRA_DEEPLINK_BRIDGE) == true) {
            val bridgeDeepLink = arguments?.getString(EXTRA_DEEPLINK_BRIDGE)
            bridgeDeepLink
                ?: throw IllegalAccessException("Error need to pass in the bridge deeplink")
        } else {
            throw IllegalAccessException("Error need to pass in the bridge deeplink")
        }
    }

    /**
     * The string is returned exactly as stored; nothing in this fragment decodes it.
     */
    private val decodedMetadata: String by lazy(LazyThreadSafetyMode.NONE) {
        if (arguments?.containsKey(EXTRA_DEEPLINK_METADATA) == true) {
            val metadata = arguments?.getString(EXTRA_DEEPLINK_METADATA)
            metadata ?: throw IllegalAccessException("Error need to pass in the deeplink data")
        } else {
            throw IllegalAccessException("Error need to pass in the deeplink data")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is built in code rather than inflated, and PickerInterstitialView receives the
        // shared view model to render.
        val view = ComposeView(requireContext())
        view.setContent {
            CommonMdcTheme {
                PickerInterstitialView(viewModel)
            }
        }

        return view
    }

    override fun onStart() {
        super.onStart()

        Timber.d("asdfasdfsadf checkpoint 2")
        // This runs on every onStart, so a fragment that is stopped and started again binds again
        // and repeats the lookup below.
        bindViewModel(
            alertDelegate = alertDelegate,
            loadingManager = loadingManager,
            scheduler = scheduler,
            rxLifecycleAutoDispose = rxLifecycleAutoDispose,
            viewModel = viewModel,
            onState = { state ->
                when (state) {
                    is PickerInterstitialViewModel.State.CloseProxyPicker -> {
                        // Finishes the whole hosting activity, not just this fragment.
                        requireActivity().finishAfterTransition()
                    }
                    is PickerInterstitialViewModel.State.DataInterstitial -> Unit
                }
            },
            onFlow = {
                handleMvvmFlow(baseActionListener, it)
            }
        )

        // This first read of the lazy arguments throws here if newInstance was bypassed.
        viewModel.getProxiesForDeepLink(
            bridgeDeepLink = bridgeDeepLink,
            epicDeepLink = epicDeepLink,
            decodedMetadata = decodedMetadata
        )
    }

    override fun onStop() {
        super.onStop()
        Timber.d("asdfasdfsadf checkpoint 3")
    }

    companion object {
        private const val EXTRA_DEEPLINK_BRIDGE = "extra_deeplink_bridge"
        private const val EXTRA_DEEPLINK_EPIC = "extra_deeplink_epic"
        private const val EXTRA_DEEPLINK_METADATA = "extra_deeplink_metadata"

        /**
         * The keys written here must match the ones read by the lazy properties above.
         */
        fun newInstance(bridgeDeepLink: String, epicDeepLink: String, decodedMetadata: String) : PickerInterstitialFragment {
            return PickerInterstitialFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_DEEPLINK_EPIC, epicDeepLink)
                    putString(EXTRA_DEEPLINK_BRIDGE, bridgeDeepLink)
                    putString(EXTRA_DEEPLINK_METADATA, decodedMetadata)
                }
            }
        }
    }
}
