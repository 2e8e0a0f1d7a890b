package com.brivitra.patientengagement.core.permissions

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.webkit.PermissionRequest
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.R

/**
 * Runtime permission requests of the SDK, with the prominent disclosures that must come before
 * the system prompt.
 */
class PermissionUtil {

    companion object {

        /**
         * @return whether every permission of the group is granted
         */
        @JvmStatic
        fun hasPermissions(context: Context, group: PermissionGroup): Boolean =
            group.permissions.all {
                ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            }

        /**
         * Asks for the group's permissions that are not granted yet through the launcher; the
         * launcher's callback gets the answer.
         */
        @JvmStatic
        fun requestPermissions(context: Context?, group: PermissionGroup, launcher: ActivityResultLauncher<Array<String>>) {
            val missing = group.permissions.filter {
                context == null || ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
            }
            launcher.launch(missing.toTypedArray())
        }

        /**
         * Asks for the permissions for the activity; its onRequestPermissionsResult gets the
         * answer with the request code.
         */
        @JvmStatic
        fun requestPermissionsForActivity(activity: Activity, permissions: Array<String>, requestCode: Int) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode)
        }

        /**
         * Asks for the permissions for the fragment; its onRequestPermissionsResult gets the
         * answer with the request code.
         */
        @Suppress("DEPRECATION")
        @JvmStatic
        fun requestPermissionsForFragment(fragment: Fragment, permissions: Array<String>, requestCode: Int) {
            fragment.requestPermissions(permissions, requestCode)
        }

        /**
         * Shows the prominent disclosures of the permissions that the user has not accepted yet
         * (all of them when [alwaysShow]) in one dialog. Accepting marks them accepted. With
         * nothing to show the callback hears "accepted" at once.
         */
        @JvmStatic
        fun showProminentDisclosures(
            activity: Activity,
            permissions: Array<String?>,
            alwaysShow: Boolean,
            callback: IOnProminentDisclosuresCompleted
        ) {
            val disclosures = permissions.filterNotNull()
                .mapNotNull { PermissionProminentDisclosure.fromPermission(it) }
                .distinct()
            val texts = disclosures.mapNotNull {
                if (alwaysShow) it.getProminentDisclosureString(activity) else it.getProminentDisclosure(activity)
            }
            if (texts.isEmpty()) {
                callback.onProminentDisclosuresAccepted()
                return
            }
            AlertDialog.Builder(activity)
                .setMessage(texts.joinToString("\n\n"))
                .setCancelable(false)
                .setPositiveButton(R.string.wp_permissions_prominent_disclosures_continue) { _, _ ->
                    disclosures.forEach { it.markProminentDisclosureAccepted(activity) }
                    callback.onProminentDisclosuresAccepted()
                }
                .setNegativeButton(R.string.wp_permissions_prominent_disclosures_not_now) { _, _ ->
                    callback.onProminentDisclosuresDeclined()
                }
                .show()
        }

        /**
         * Answers a web page's camera/microphone request after the system prompt: grants the
         * resources whose Android permission the app holds, denies the request when none.
         */
        @JvmStatic
        fun handleWebPermissionRequest(activity: Activity, request: PermissionRequest) {
            val granted = request.resources.filter {
                val permission = when (it) {
                    PermissionRequest.RESOURCE_VIDEO_CAPTURE -> Manifest.permission.CAMERA
                    PermissionRequest.RESOURCE_AUDIO_CAPTURE -> Manifest.permission.RECORD_AUDIO
                    else -> null
                }
                permission != null && ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
            }
            if (granted.isEmpty()) {
                request.deny()
            } else {
                request.grant(granted.toTypedArray())
            }
        }
    }
}
