/*
 * Runs one runtime permission request for an activity or a fragment. requestPermission reports a
 * grant at once; otherwise it shows the rationale (after an earlier denial) or the prominent
 * disclosure (first time), whose positive action calls performPermissionRequest. The host forwards
 * onRequestPermissionsResult, which reports the grant or the denial.
 */
package com.ixlato.lib.component.permissions

import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

abstract class DhPermissionHandler(
    private val baseActivity: AppCompatActivity? = null,
    private val baseFragment: Fragment? = null,
    val requestCode: Int,
    val permission: String,
) {
    abstract fun onPermissionGranted()
    abstract fun onPermissionDenied()
    abstract fun showRationale()
    abstract fun showProminentDisclosure()

    private val activity: AppCompatActivity
        get() = baseActivity ?: baseFragment!!.requireActivity() as AppCompatActivity

    fun isPermissionGranted(): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    fun requestPermission() {
        when {
            isPermissionGranted() -> onPermissionGranted()
            shouldShowRationale() -> showRationale()
            else -> showProminentDisclosure()
        }
    }

    /**
     * Asks the system for the permission; the answer comes back through onRequestPermissionsResult.
     */
    fun performPermissionRequest() {
        if (baseFragment != null) {
            @Suppress("DEPRECATION")
            baseFragment.requestPermissions(arrayOf(permission), requestCode)
        } else {
            ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != this.requestCode) return
        val index = permissions.indexOf(permission)
        if (index >= 0 && grantResults.getOrNull(index) == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted()
        } else {
            onPermissionDenied()
        }
    }

    private fun shouldShowRationale(): Boolean =
        baseFragment?.shouldShowRequestPermissionRationale(permission)
            ?: ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
}
