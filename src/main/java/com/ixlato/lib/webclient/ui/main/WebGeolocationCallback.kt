/*
 * Links a WebView geolocation prompt to an Android runtime permission request. The caller asks for
 * `permissions`, then passes the result map to onPermissionResults, which answers the stored
 * callback.
 */
package com.ixlato.lib.webclient.ui.main

import android.Manifest
import android.webkit.GeolocationPermissions

class WebGeolocationCallback(
    private val origin: String?,
    private val callback: GeolocationPermissions.Callback?
) {
    val permissions = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    fun onPermissionResults(result: Map<String, Boolean>) {
        // Access is allowed if fine or coarse location was granted, and a missing key counts as
        // denied. A null origin is sent as an empty string, and retain is false.
        callback?.invoke(
            origin ?: "",
            result[Manifest.permission.ACCESS_FINE_LOCATION] ?: false ||
                    result[Manifest.permission.ACCESS_COARSE_LOCATION] ?: false,
            false
        )
    }
}
