package com.ixlato.lib.webclient.ui.main

import android.webkit.PermissionRequest
import timber.log.Timber

/**
 * Asks for the Android permissions derived from the requested WebKit resources. It then converts
 * the granted ones back to WebKit resources and grants those on the stored PermissionRequest.
 */
class WebKitPermissionCallback(
    private val webkitPermissions: List<String>,
    private val request: PermissionRequest
) {
    val permissions = webkitPermissions.transformWebKitPermissionsToAndroid().toTypedArray()

    fun onPermissionResults(result: Map<String, Boolean>) {
        // Drops denied permissions, so only granted entries are converted and passed to grant.
        val r = result.filter { it.value }
        r.map { it.key }.let {
            it.transformAndroidPermissionsToWebkit().toTypedArray().apply {
                Timber.d("asdf $this")
                request.grant(this)
            }
        }
    }
}
