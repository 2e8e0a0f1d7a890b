/*
 * Fragment counterpart of the activity handler with the same routing: a grant runs the helper's
 * location action, a denial shows the settings dialog, and the rationale or disclosure dialogs
 * trigger performPermissionRequest from their positive button.
 */
package com.ixlato.lib.locationhelper

import androidx.fragment.app.Fragment
import com.ixlato.lib.component.permissions.DhPermissionHandler

class LocationPermissionHandlerFragment(
    fragment: Fragment,
    private val helper: LocationPermissionHelper,
) : DhPermissionHandler(
    baseFragment = fragment,
    requestCode = helper.requestCode,
    permission = helper.permission,
) {
    override fun onPermissionGranted() { helper.actionAfterPermissionAccepted() }
    override fun onPermissionDenied() { helper.onPermissionDenied() }
    override fun showRationale() { helper.showRationale { performPermissionRequest() } }
    override fun showProminentDisclosure() { helper.showProminentDisclosure { performPermissionRequest() } }
}
