/*
 * Binds the shared permission handler to an activity and routes each outcome to
 * LocationPermissionHelper; the rationale and disclosure dialogs get performPermissionRequest as
 * their positive action, so the system prompt appears only after the user agrees.
 */
package com.ixlato.lib.locationhelper

import androidx.appcompat.app.AppCompatActivity
import com.ixlato.lib.component.permissions.DhPermissionHandler

class LocationPermissionHandlerActivity(
    activity: AppCompatActivity,
    private val helper: LocationPermissionHelper,
) : DhPermissionHandler(
    baseActivity = activity,
    requestCode = helper.requestCode,
    permission = helper.permission,
) {
    override fun onPermissionGranted() { helper.actionAfterPermissionAccepted() }
    override fun onPermissionDenied() { helper.onPermissionDenied() }
    override fun showRationale() { helper.showRationale { performPermissionRequest() } }
    override fun showProminentDisclosure() { helper.showProminentDisclosure { performPermissionRequest() } }
}
