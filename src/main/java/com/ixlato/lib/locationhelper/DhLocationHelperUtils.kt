/*
 * Holds two static helpers used before a location request: one fills the permission rationale
 * text, the other checks the GPS provider and, when it is off, offers to open location settings.
 */
package com.ixlato.lib.locationhelper

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.ixlato.lib.component.permissions.DhPermissionUtils

object DhLocationHelperUtils {

    @JvmStatic
    fun getRationalSortedBy(context: Context): String {
        return context.getString(
            R.string.dh_location_helper_permission_rational_sort,
            DhPermissionUtils.getApplicationName(context)
        )
    }

    /**
     * Check if the gps is enabled.
     */
    fun checkGpsStatus(context: Context): Boolean {
        // Check if the GPS setting is currently enabled on the device.
        val mLastLocationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // When GPS is off, the dialog is shown and false is returned at once, without waiting for
        // the user's choice; the positive button only opens the settings screen, so the caller has
        // to check again afterwards.
        return if (mLastLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            true
        } else {
            // Build the alert dialog
            AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.dh_location_helper_title))
                .setMessage(context.getString(R.string.dh_location_helper_dialog))
                .setNegativeButton(context.getString(R.string.dh_location_helper_cancel), null)
                .setPositiveButton(context.getString(R.string.dh_location_helper_enable)) { _, _ ->
                    // Send the user to the settings page to change their settings.
                    context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
                .show()
            false
        }
    }
}
