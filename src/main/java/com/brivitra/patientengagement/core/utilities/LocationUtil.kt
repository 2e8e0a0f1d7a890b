/*
 * Reports whether device location is on by getting the system LocationManager from the given
 * Context and asking LocationManagerCompat.
 */
package com.brivitra.patientengagement.core.utilities

import android.content.Context
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat

object LocationUtil {

    @JvmStatic
    fun isLocationEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }
}
