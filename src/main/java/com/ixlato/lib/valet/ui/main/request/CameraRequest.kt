/*
 * Declares the contract for asking for the camera permission and reporting the outcome as a
 * PermissionState.
 */
package com.ixlato.lib.valet.ui.main.request

import com.ixlato.lib.milton.common.search.request.PermissionState
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

interface CameraRequest {
    @CheckReturnValue
    fun hasPermission(): Single<PermissionState>
}
