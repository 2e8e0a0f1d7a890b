/*
 * Supplies the dialogs and the grant action that both permission handlers delegate to, all built
 * from one Context and one rationale text. The permission is derived from the chosen accuracy on
 * every read.
 */
package com.ixlato.lib.locationhelper

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.ixlato.lib.component.permissions.DhPermissionUtils
import com.ixlato.lib.locationhelper.DhLocationHelper.Accuracy

class LocationPermissionHelper(
    private val context: Context,
    private val accuracy: Accuracy,
    val requestCode: Int,
    private val permissionRational: String,
    val actionAfterPermissionAccepted: () -> Unit
) {

    val permission: String
        get() = accuracy.permission

    /**
     * Shown after a denial; the positive button opens the app's settings screen, adding
     * FLAG_ACTIVITY_NEW_TASK so the launch also works when context is not an activity.
     */
    fun onPermissionDenied() {
        AlertDialog.Builder(context)
            .setTitle(R.string.dh_permission_error_title)
            .setMessage(permissionRational)
            .setNegativeButton(R.string.dh_permission_btn_negative, null)
            .setPositiveButton(R.string.dh_permission_btn_positive) { _, _ ->
                context.startActivity(
                    DhPermissionUtils.getLaunchSettingsIntent(context = context)
                        .addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                        )
                )
            }
            .show()
    }

    /**
     * Same title and message as the denial dialog, but the positive button retries through the
     * given callback; the negative button only dismisses, so no request follows.
     */
    fun showRationale(performPermissionRequest: () -> Unit) {
        AlertDialog.Builder(context)
            .setTitle(R.string.dh_permission_error_title)
            .setMessage(permissionRational)
            .setNegativeButton(R.string.dh_permission_btn_negative, null)
            .setPositiveButton(R.string.dh_permission_btn_positive) { _, _ ->
                performPermissionRequest()
            }
            .show()
    }

    /**
     * Uses its own title and button labels; only the positive button continues to the system
     * permission request.
     */
    fun showProminentDisclosure(performPermissionRequest: () -> Unit) {
        AlertDialog.Builder(context)
            .setTitle(R.string.dh_location_permission_prominent_title)
            .setMessage(permissionRational)
            .setNegativeButton(R.string.dh_prominent_btn_negative, null)
            .setPositiveButton(R.string.dh_prominent_btn_positive) { _, _ ->
                performPermissionRequest()
            }
            .show()
    }

}
