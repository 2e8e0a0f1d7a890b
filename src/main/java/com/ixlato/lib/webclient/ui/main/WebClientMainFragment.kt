/*
 * Shows a web client screen, drawn in Compose, for the WebClientUrlParams passed into the
 * fragment's arguments. newInstance stores the params in a Bundle, the lazy params property reads
 * them back, and Flow builds the fragment for navigation. The Compose view asks for permissions
 * through callbacks that the fragment stores and then launches, and each result goes to the stored
 * callback. onStart hides the toolbar, sends a page-view event, binds the view model and
 * initializes it, and onStop shows the toolbar again.
 */
package com.ixlato.lib.webclient.ui.main

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.component.di.getKoin
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import com.ixlato.lib.webclient.WebClientViewedPageAnalytic
import com.ixlato.lib.webclient.data.WebClientUrlParams
import com.ixlato.lib.webclient.ui.main.compose.WebClientMainView
import com.ixlato.lib.component.ui.DhBaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

class WebClientMainFragment : DhBaseFragment() {

    data class Flow(
        private val webClientParams: WebClientUrlParams
    ) : FlowFragment() {
        override fun getFragment(): Fragment = newInstance(webClientParams)
    }

    internal val viewModel: WebClientViewModel by viewModel()

    private val dhTracker: DhTracker by getKoin().inject()

    private lateinit var webkitPermissionLauncher: ActivityResultLauncher<Array<String>>
    /**
     * Holds the pending web permission request. It is replaced on each new request and is null
     * until the first one, so a result that arrives with no request stored is dropped.
     */
    private var webKitPermissionCallback: WebKitPermissionCallback? = null
    private lateinit var locationPermissionLauncher: ActivityResultLauncher<Array<String>>
    private var webGeolocationCallback: WebGeolocationCallback? = null
    private var viewModelInitialized = false

    /**
     * Read first in onStart. Access is not synchronized, so it must stay on the main thread. It
     * throws if the arguments are missing or the stored value is not a WebClientUrlParams.
     */
    private val params: WebClientUrlParams by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.let { args ->
            // The typed getParcelable overload is only available from API 33
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getParcelable(EXTRA_PARAMS, WebClientUrlParams::class.java)
            } else {
                @Suppress("DEPRECATION")
                args.getParcelable<android.os.Parcelable>(EXTRA_PARAMS) as? WebClientUrlParams
            }
        } ?: throw IllegalStateException("WebClient URL parameters are required")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registration happens in onCreate because launchers must be registered before the
        // fragment is started. Registering them inside the Compose lambdas would be too late.
        webkitPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissionResult ->
            webKitPermissionCallback?.onPermissionResults(permissionResult)
        }

        locationPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissionResult ->
            webGeolocationCallback?.onPermissionResults(permissionResult)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme {
                    WebClientMainView(
                        viewModel,
                        { permissionCallback ->
                            webKitPermissionCallback = permissionCallback
                            // The callback is stored before launch so the result lambda registered
                            // in onCreate can find it. A second request made before the first
                            // result comes back replaces the first callback.
                            webkitPermissionLauncher.launch(permissionCallback.permissions)
                        },
                        { geolocationCallback ->
                            webGeolocationCallback = geolocationCallback
                            locationPermissionLauncher.launch(geolocationCallback.permissions)
                        },
                    )
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        baseActionListener?.showToolbar(false)

        // A null or empty screen name sends no event. This runs on every onStart, so coming back
        // to the screen sends the event again.
        params.analyticScreenName
            ?.takeIf { it.isNotEmpty() }
            ?.let { screenName ->
                dhTracker.sendEvent(WebClientViewedPageAnalytic(screenName))
            }

        bindViewModel(
            alertDelegate,
            loadingManager,
            scheduler,
            rxLifecycleAutoDispose,
            viewModel,
            onState = { },
        ) { flow ->
            handleMvvmFlow(baseActionListener, flow)
        }

        // Runs on the first start, after bindViewModel has attached the flow handling, and is
        // not repeated when the screen returns from being stopped.
        if (!viewModelInitialized) {
            viewModelInitialized = true
            viewModel.initialize(params)
        }
    }

    override fun onStop() {
        super.onStop()
        // Shows the toolbar again, undoing the hide done in onStart.
        baseActionListener?.showToolbar(true)
    }

    companion object {
        private const val EXTRA_PARAMS = "extra_params"

        fun newInstance(params: WebClientUrlParams): WebClientMainFragment {
            return WebClientMainFragment().apply {
                arguments = Bundle().apply {
                    // Stored under the same key that the params property reads.
                    putParcelable(EXTRA_PARAMS, params)
                }
            }
        }
    }
}
