/*
 * Supplies Uber and Lyft client credentials asynchronously, each as a Single emitting one string.
 */
package com.ixlato.lib.rideshare

import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

interface RideshareProvider {
  @CheckReturnValue
  fun getUberClientId(): Single<String>

  @CheckReturnValue
  fun getLyftClientId(): Single<String>

  @CheckReturnValue
  fun getLyftClientToken(): Single<String>
}
