/*
 * Declares a request for location permission that returns a Single, and callers must use its
 * result.
 */
package com.ixlato.lib.milton.common.search.request

import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

interface CommonSearchLocationRequest {
    @CheckReturnValue
    fun requestLocationPermission(): Single<Boolean>
}
