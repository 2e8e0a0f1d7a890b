/*
 * Sends a GET to any full URL given at call time and returns only the response status and headers,
 * with no parsed body.
 */
package com.ixlato.lib.zoom

import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface ZoomRedirectService {
    @GET @CheckReturnValue fun get(@Url url: String): Single<Response<Void>>
}
