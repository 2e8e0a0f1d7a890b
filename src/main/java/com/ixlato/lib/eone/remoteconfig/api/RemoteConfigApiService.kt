/*
 * Declares the Retrofit GET endpoint for remote config, returning an RxJava Single that does
 * nothing until subscribed.
 */
package com.ixlato.lib.eone.remoteconfig.api

import com.ixlato.lib.eone.remoteconfig.data.RemoteConfig
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue
import retrofit2.http.GET

interface RemoteConfigApiService {
    @GET("remote_config")
    @CheckReturnValue
    fun getRemoteConfig(): Single<RemoteConfig>
}
