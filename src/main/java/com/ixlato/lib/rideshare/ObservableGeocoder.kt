/*
 * Turns an address string into a latitude/longitude pair delivered through an RxJava Single. Each
 * subscription runs a synchronous Geocoder lookup on the subscribing thread, keeps only the first
 * match, and emits Geocode(0.0, 0.0) when no coordinates are obtained.
 */
package com.ixlato.lib.rideshare

import android.location.Geocoder
import com.ixlato.lib.component.di.getKoin
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.annotations.CheckReturnValue
import java.io.IOException
import timber.log.Timber

class ObservableGeocoder private constructor(private val name: String) :
  SingleOnSubscribe<ObservableGeocoder.Geocode> {
  companion object {
    private const val MAX_RESULTS = 1

    @CheckReturnValue
    @JvmStatic
    fun createObservable(address: String): Single<Geocode> {
      return Single.create(ObservableGeocoder(address))
    }
  }

  data class Geocode(val latitude: Double, val longitude: Double)

  /**
   * Resolved lazily from the Koin root scope, so the Geocoder is fetched on first use rather than
   * at construction.
   */
  private val geocoder: Geocoder by getKoin().inject()

  override fun subscribe(e: SingleEmitter<Geocode>) {
    val geocode = if (Geocoder.isPresent() && name.isNotEmpty()) {
      try {
        val geocodeList = geocoder.getFromLocationName(name, MAX_RESULTS)
        val geocode = geocodeList?.firstOrNull()
        if (geocode != null) Geocode(geocode.latitude, geocode.longitude) else null
      } catch (exception: IOException) {
        Timber.e(exception, "error geocoding from: $name")
        null
      }
    } else {
      // A missing geocoder service, an empty name, no match or an IOException all end in the
      // zero-coordinate fallback rather than an error.
      null
    } ?: Geocode(0.0, 0.0)

    e.onSuccess(geocode)
  }
}
