/*
 * Asks the user for fine and coarse location permission together and reports, as one Boolean,
 * whether either of them was granted.
 */
package com.ixlato.lib.milton.common.search.request

import android.Manifest
import android.content.Context
import com.vanniktech.rxpermission.Permission
import com.vanniktech.rxpermission.RealRxPermission
import io.reactivex.Single

internal class CommonSearchLocationRequestImpl(
        private val applicationContext: Context
) : CommonSearchLocationRequest {

    override fun requestLocationPermission(): Single<Boolean> {
        return Single.create { emitter ->
            var fineLocation: Permission? = null
            var coarseLocation: Permission? = null
            // blockingIterable blocks the subscribing thread while one result arrives for each
            // requested permission name.
            RealRxPermission.getInstance(applicationContext)
                    .requestEach(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                    .blockingIterable()
                    .forEach { permission ->
                        when (permission.name()) {
                            // Results are matched by name, so the order in which they arrive does
                            // not matter.
                            Manifest.permission.ACCESS_FINE_LOCATION -> fineLocation = permission
                            Manifest.permission.ACCESS_COARSE_LOCATION -> coarseLocation = permission
                        }

                        // Success is emitted only once both results are known, and it is true if
                        // either is granted; for example, fine denied and coarse granted gives
                        // true.
                        if (fineLocation != null && coarseLocation != null) {
                            emitter.onSuccess(
                                    fineLocation?.state() == Permission.State.GRANTED
                                            || coarseLocation?.state() == Permission.State.GRANTED
                            )
                        }
                    }
        }
    }
}
