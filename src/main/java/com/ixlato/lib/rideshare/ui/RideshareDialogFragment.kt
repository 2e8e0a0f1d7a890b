/*
 * Shows a bottom sheet that reads rideshare drop-off parameters from its arguments, asks the view
 * model to load rideshare data and renders a Compose screen bound to that view model. Each Data
 * state is checked in turn. Missing pickup coordinates trigger a last-known-location request, and
 * its result is fed back to the view model. A drop-off with no coordinates but an address triggers
 * geocoding. The alert and loading delegates are started and stopped with the fragment, and flows
 * go to the host activity when it implements DhBaseActionListener.
 */
package com.ixlato.lib.rideshare.ui

import android.app.Dialog
import android.content.Context
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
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
import com.ixlato.lib.locationhelper.DhLocationHelper
import com.ixlato.lib.locationhelper.DhLocationHelperUtils
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.mvvm.FlowFragmentDialog
import com.ixlato.lib.mvvm.bindViewModel
import com.ixlato.lib.rideshare.RideshareDropoffParams
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.disposables.Disposable
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class RideshareDialogFragment : BottomSheetDialogFragment(), DhLocationHelper.LastLocationListener {

    /************************************************
     * Companion
     ********************/

    companion object {
        const val TAG = "RideshareDialogFragment"
        private const val EXTRA_PARAMS = "extra_params"

        /**
         * The params are stored in the argument Bundle, so they are restored when the fragment is
         * recreated; onCreateDialog reads them back under the same key.
         */
        fun newInstance(dropoffParams: RideshareDropoffParams): RideshareDialogFragment {
            val fragment = RideshareDialogFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(EXTRA_PARAMS, dropoffParams)
            }
            return fragment
        }
    }

    /**
     * Describes this dialog as a navigation flow: getFragment builds a fresh instance carrying the
     * same params, and TAG identifies it.
     */
    data class Flow(
        val dropoffParams: RideshareDropoffParams,
    ) : FlowFragmentDialog() {
        override fun getFragment(): DialogFragment {
            return newInstance(dropoffParams)
        }

        override fun getFragmentTag() = TAG
    }

    /**
     * Set only when the host activity implements the interface and cleared in onDetach; otherwise
     * handleMvvmFlow receives null.
     */
    private var baseActionListener: DhBaseActionListener? = null
    /**
     * Assigned in onCreateDialog; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var dropoffParams: RideshareDropoffParams

    /**
     * Lazy because requireContext only works once attached; first use is getCurrentLocationPickup.
     * The fragment acts as both host and listener, so the fix arrives in onLastLocationFetched.
     */
    private val locationHelper: DhLocationHelper by lazy(LazyThreadSafetyMode.NONE) {
        DhLocationHelper(
            fragment = this,
            permissionRational = DhLocationHelperUtils.getRationalSortedBy(requireContext()),
            type = DhLocationHelper.Type.Last(DhLocationHelper.Accuracy.FINE, this),
        )
    }

    internal val viewModel: RideshareViewModel by viewModel()

    private var reverseGeolocationDisposable: Disposable? = null

    /************************************************
     * Dependencies
     ********************/

    private val rxLifecycleAutoDispose: RxLifecycleAutoDispose by lazy(LazyThreadSafetyMode.NONE) {
        RxLifecycleAutoDispose(lifecycle)
    }
    private val alertDelegate: AlertHandlerDelegateFragment = AlertHandlerDelegateFragmentImpl()
    private val loadingManager: LoadingManagerDelegateFragment = LoadingManagerDelegateFragmentImpl()
    private val scheduler: IObservableSchedulerRx2 by inject()

    /************************************************
     * Fragment Lifecycle Methods
     ********************/
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without the listener is only logged; the dialog still opens.
        when (context) {
            is DhBaseActionListener -> baseActionListener = context
            else -> Timber.e("Error baseActionListener not set the activity does not extend DhBaseActionListener")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // From Android 13 the typed getParcelable is used; earlier versions cast the untyped
        // result with as?, so a value of the wrong type becomes null. Missing arguments, a missing
        // value or a wrong type all throw.
        val params = arguments?.let { bundle ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable(EXTRA_PARAMS, RideshareDropoffParams::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelable<Parcelable>(EXTRA_PARAMS) as? RideshareDropoffParams
            }
        } ?: throw IllegalArgumentException("Error need to pass in params")
        dropoffParams = params
        // Loading starts here, before onCreateView builds the Compose content and before onStart
        // binds the view model.
        viewModel.getRideshareData(dropoffParams)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme {
                    RideshareView(viewModel = viewModel)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        alertDelegate.onStart(this)
        loadingManager.onStart(this)

        // Runs on every onStart; each state goes to updateState and each flow to handleMvvmFlow
        // with the host listener.
        bindViewModel(
            alertDelegate,
            loadingManager,
            scheduler,
            rxLifecycleAutoDispose,
            viewModel,
            onState = this::updateState,
            onFlow = { flow -> handleMvvmFlow(baseActionListener, flow) },
        )
    }

    /**
     * States other than Data and DismissDialog cause no action here.
     */
    internal fun updateState(state: RideshareViewModel.State) {
        when (state) {
            is RideshareViewModel.State.Data -> checkPickup(state)
            is RideshareViewModel.State.DismissDialog -> dismiss()
            else -> Unit
        }
    }

    private fun checkPickup(data: RideshareViewModel.State.Data) {
        when {
            // Either coordinate being null counts as missing, so latitude 12.3 with a null
            // longitude still fetches the current location. Drop-off is then not checked for this
            // state.
            data.pickupLatitude == null || data.pickupLongitude == null -> getCurrentLocationPickup()
            else -> checkDropoff(data)
        }
    }

    private fun getCurrentLocationPickup() {
        // First parameter keeps its default value
        locationHelper.startLocationRequest(checkGpsStatus = false)
    }

    override fun onLastLocationFetched(location: Location) {
        // Only latitude and longitude are forwarded; the other Location fields are dropped.
        viewModel.onLocationUpdated(location.latitude, location.longitude)
    }

    private fun checkDropoff(data: RideshareViewModel.State.Data) {
        // Unlike pickup, one non-null coordinate is enough here: latitude 40.1 with a null
        // longitude counts as specified and skips geocoding.
        val isDropoffLocationSpecified = data.dropoffLatitude != null || data.dropoffLongitude != null
        // A null or empty address leaves nothing to geocode.
        if (!isDropoffLocationSpecified && !data.dropoffAddress.isNullOrEmpty()) {
            viewModel.geocodeDropoffAddress(data.dropoffAddress)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the permission answer so the location helper can go on with the request it
        // began.
        locationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onStop() {
        super.onStop()
        // Mirrors onStart, pairing each delegate's start with a stop.
        alertDelegate.onStop()
        loadingManager.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        reverseGeolocationDisposable?.dispose()
        reverseGeolocationDisposable = null
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the reference so the fragment no longer holds the activity after detaching.
        baseActionListener = null
    }
}
