/*
 * Requests the Android camera permission through RxPermission and translates that library's
 * permission state into the shared PermissionState enum.
 */
package com.ixlato.lib.valet.ui.main.request

import android.Manifest
import android.content.Context
import com.ixlato.lib.milton.common.search.request.PermissionState
import com.vanniktech.rxpermission.Permission
import com.vanniktech.rxpermission.RealRxPermission
import io.reactivex.Single

internal class CameraRequestImpl(
    private val applicationContext: Context
) : CameraRequest {
    override fun hasPermission(): Single<PermissionState> {
        // Calls request, not a plain check, for CAMERA using the application context, then maps
        // the single emitted Permission.
        return RealRxPermission.getInstance(applicationContext)
            .request(Manifest.permission.CAMERA)
            .map { newPermission ->
                return@map when (newPermission.state()) {
                    Permission.State.DENIED -> PermissionState.DENIED
                    Permission.State.REVOKED_BY_POLICY -> PermissionState.REVOKED_BY_POLICY
                    Permission.State.DENIED_NOT_SHOWN -> PermissionState.DENIED_NOT_SHOWN
                    Permission.State.GRANTED -> PermissionState.GRANTED
                }
            }
    }
}
