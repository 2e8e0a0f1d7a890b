/*
 * Wraps the fused location provider behind a runtime permission flow for an activity or a
 * fragment. The constructor builds a LocationPermissionHelper whose callback does the actual
 * location work, and wraps it in a permission handler. startLocationRequest can first check GPS,
 * then asks that handler for permission, and only a grant runs the callback. The callback either
 * reads the last known location once or registers a repeating callback. Each fix goes to the
 * listener in the Type and, when useRx is set, is also posted on Rx2Bus. The host forwards
 * permission results through onRequestPermissionsResult and ends updates with stopLocationUpdates.
 */
package com.ixlato.lib.locationhelper

import android.Manifest
import android.content.Context
import android.location.Location
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.ixlato.lib.component.permissions.DhPermissionHandler
import com.ixlato.lib.locationhelper.rx.LastLocationUpdated
import com.ixlato.lib.locationhelper.rx.LocationUpdated
import com.ixlato.lib.rx2.bus.Rx2Bus
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

/**
 * Usage: New DhLocationHelper Instance
 *
 * ```
 * //Default RequestCode
 * val locationHelper = DhLocationHelper(
 *     activity = this,
 *     permissionRational = DhLocationHelperUtils.getRationalSortedBy(this),
 *     type = DhLocationHelper.Type.Last(DhLocationHelper.Accuracy.COARSE, this),
 * )
 * //OR Custom RequestCode
 * val locationHelper = DhLocationHelper(
 *     activity = this,
 *     permissionRequestCode = 298,
 *     permissionRational = DhLocationHelperUtils.getRationalSortedBy(this),
 *     type = DhLocationHelper.Type.Last(DhLocationHelper.Accuracy.COARSE, this),
 * )
 * ```
 */
class DhLocationHelper private constructor(
    activity: AppCompatActivity? = null,
    fragment: Fragment? = null,
    permissionRequestCode: Int,
    permissionRational: String,
    type: Type
) {

    @JvmOverloads
    constructor(
        activity: AppCompatActivity,
        permissionRational: String,
        type: Type,
        permissionRequestCode: Int = PERMISSION_REQUEST_CODE_DEFAULT
    ) : this(
        activity = activity,
        fragment = null,
        permissionRequestCode = permissionRequestCode,
        permissionRational = permissionRational,
        type = type,
    )

    /**
     * Fragment entry point; the fragment must already be attached, because init calls
     * requireContext on it, which throws otherwise.
     */
    @JvmOverloads
    constructor(
        fragment: Fragment,
        permissionRational: String,
        type: Type,
        permissionRequestCode: Int = PERMISSION_REQUEST_CODE_DEFAULT
    ) : this(
        activity = null,
        fragment = fragment,
        permissionRequestCode = permissionRequestCode,
        permissionRational = permissionRational,
        type = type,
    )

    private val permissionHandler: DhPermissionHandler
    private val context: Context
    /**
     * Read each time a location is delivered rather than captured at registration, so the latest
     * startLocationRequest call decides whether Rx events are posted, even for an updates callback
     * registered earlier.
     */
    private var useRx: Boolean = false
    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Kept after stopLocationUpdates, so a later start registers the same instance and a stop
     * always removes exactly what was registered.
     */
    private var locationCallback: LocationCallback? = null
    /**
     * Only read inside the grant callback, so it must be set before startLocationRequest to affect
     * that request.
     */
    private var mockLocation: Location? = null

    /**
     * The public constructors always pass exactly one of activity or fragment, so the throw is
     * reached only if the private constructor is called with neither.
     */
    init {
        if (activity != null) {
            this.context = activity
            val helper = initHelper(activity, permissionRequestCode, permissionRational, type)
            this.permissionHandler = LocationPermissionHandlerActivity(activity, helper)
        } else if (fragment != null) {
            this.context = fragment.requireContext()
            val helper =
                initHelper(fragment.requireContext(), permissionRequestCode, permissionRational, type)
            this.permissionHandler = LocationPermissionHandlerFragment(fragment, helper)
        } else {
            throw IllegalArgumentException("Error need to provider an Activity, Fragment or Controller")
        }
    }

    /**
     * The lambda is not run here; the handler invokes it on each grant, so every successful
     * startLocationRequest repeats the client setup, mock step and request below.
     */
    private fun initHelper(
        context: Context,
        permissionRequestCode: Int,
        permissionRational: String,
        type: Type
    ): LocationPermissionHelper {
        return LocationPermissionHelper(
            context = context,
            accuracy = type.accuracy,
            requestCode = permissionRequestCode,
            permissionRational = permissionRational
        ) {
            // Create the location client if not already done
            if (fusedLocationClient == null) {
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
            }

            // If we have a mock location, set it
            mockLocation?.let { location ->
                fusedLocationClient?.setMockMode(true)
                fusedLocationClient?.setMockLocation(location)
            }

            // Execute request after permission accepted
            when (type) {
                is Type.Last -> {
                    // One-shot read; a task that completes with a null result (no cached location)
                    // reaches neither the listener nor the bus.
                    fusedLocationClient?.lastLocation?.addOnCompleteListener {
                        val result = it.result
                        result?.let {
                            type.listener.onLastLocationFetched(it)
                            if (useRx) {
                                Rx2Bus.getInstance().post(
                                    LastLocationUpdated(
                                        latitude = it.latitude, longitude = it.longitude
                                    )
                                )
                            }
                        }
                    }
                }

                is Type.Updating -> {
                    // Built once and reused across starts, so stopLocationUpdates removes the
                    // registration made here.
                    if (locationCallback == null) {
                        locationCallback = object : LocationCallback() {
                            override fun onLocationResult(result: LocationResult) {
                                super.onLocationResult(result)
                                // lastLocation is the newest fix in the batch and can be null, in
                                // which case the batch is skipped.
                                result.lastLocation?.let {
                                    type.listener.onLocationUpdated(it)
                                    if (useRx) {
                                        Rx2Bus.getInstance().post(
                                            LocationUpdated(
                                                latitude = it.latitude,
                                                longitude = it.longitude
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                    locationCallback?.let {
                        fusedLocationClient?.requestLocationUpdates(
                            /* request = */ type.locationRequest,
                            /* callback = */ it,
                            /* looper = */ null
                        )
                    }
                }
            }
        }
    }

    fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        permissionHandler.onRequestPermissionsResult(
            requestCode = requestCode,
            permissions = permissions,
            grantResults = grantResults
        )
    }

    /**
     * useRx is stored before permission is asked, because the grant callback may run later and
     * reads it then. With checkGpsStatus true and GPS off, the utility shows a settings dialog and
     * returns false, so no permission request is made and the caller must start again once GPS is
     * on.
     */
    @JvmOverloads
    fun startLocationRequest(useRx: Boolean = false, checkGpsStatus: Boolean = true) {
        this.useRx = useRx
        if (!checkGpsStatus || DhLocationHelperUtils.checkGpsStatus(context)) {
            permissionHandler.requestPermission()
        }
    }

    /**
     * Only Updating requests create a callback; for Last it stays null and this does nothing.
     */
    fun stopLocationUpdates() {
        locationCallback?.let {
            fusedLocationClient?.removeLocationUpdates(it)
        }
    }

    fun setMockLocation(mockLocation: Location?) {
        this.mockLocation = mockLocation
    }

    /**
     * accuracy chooses which permission is requested; the subclass chooses one-shot or continuous
     * delivery and carries the listener that receives the fixes.
     */
    sealed class Type(val accuracy: Accuracy) {
        /**
         * By default asks for high accuracy with BUILDER_TIME_INTERVAL as the interval, in
         * milliseconds as LocationRequest.Builder takes it, so an update roughly every 9 seconds.
         */
        class Updating(
            accuracy: Accuracy,
            val listener: UpdatingLocationListener,
            val locationRequest: LocationRequest = LocationRequest
                .Builder(Priority.PRIORITY_HIGH_ACCURACY, BUILDER_TIME_INTERVAL)
                .build()
        ) : Type(accuracy)

        class Last(accuracy: Accuracy, val listener: LastLocationListener) : Type(accuracy)
    }

    interface LastLocationListener {
        fun onLastLocationFetched(location: Location)
    }

    interface UpdatingLocationListener {
        fun onLocationUpdated(newLocation: Location)
    }

    /**
     * permission is what LocationPermissionHelper hands to the handler: COARSE asks for
     * approximate location, FINE for precise location.
     */
    enum class Accuracy(val permission: String) {
        COARSE(Manifest.permission.ACCESS_COARSE_LOCATION),
        FINE(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    companion object {
        const val PERMISSION_REQUEST_CODE_DEFAULT = 7205
        const val BUILDER_TIME_INTERVAL = 9000L
    }
}
