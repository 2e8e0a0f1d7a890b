/*
 * Registers a new RideshareViewModel per injection and one shared Geocoder on the Android context,
 * which ObservableGeocoder injects.
 */
package com.ixlato.lib.rideshare

import android.location.Geocoder
import com.ixlato.lib.rideshare.ui.RideshareViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val rideshareModule = module {
  factory { RideshareViewModel(get(), get(), get(), get(), get()) }
  single { Geocoder(androidContext()) }
}
