/*
 * The location fix as the rideshare sheet uses it: with the location permission granted, tapping
 * a location's address opens the sheet, which asks for the last known location and sets it as the
 * pickup of the ride the buttons request. The device's fused location provider (Google Play
 * services) is played by DeviceLocationProvider.
 */
package com.ixlato.lib.locationhelper

import android.Manifest
import android.content.Context
import android.location.Location
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixlato.app.enterprise.testing.AppLinks
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.lib.mvvm.FlowActivity
import com.uber.sdk.android.rides.RideRequestButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog
import java.lang.reflect.Proxy

/**
 * The device's fused location provider: its last known location is [lastLocation]; the other
 * calls succeed with nothing.
 */
@Implements(LocationServices::class)
class DeviceLocationProvider {
    companion object {
        var lastLocation: Location? = null

        @JvmStatic
        @Implementation
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FusedLocationProviderClient::class.java)) { _, method, _ ->
                Tasks.forResult(lastLocation.takeIf { method.name == "getLastLocation" })
            } as FusedLocationProviderClient
    }
}

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = [DeviceLocationProvider::class])
class LocationFixTest {

    @Test
    fun rideshareSheetTakesTheLocationFixAsPickup() {
        DeviceLocationProvider.lastLocation = Location("fused").apply { latitude = 41.88; longitude = -87.63 }
        Program.standIn("home", "places").use {
            shadowOf(Program.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            Program.startFromSplash()
            val detail = AppLinks.route("locations/detail/7?name=Heart%20Center") as FlowActivity
            Program.open<AppCompatActivity>(detail.getLaunchIntent(Program.app)).use {
                val screen = it.get()
                Program.waitFor { Program.texts(screen).takeIf { t -> "1 Main St, Springfield" in t } }
                Taps.tap(screen, "1 Main St, Springfield")
                // The Uber button of the sheet requests its ride from the fix.
                fun uber(view: View): RideRequestButton? = when (view) {
                    is RideRequestButton -> view
                    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { i -> uber(view.getChildAt(i)) }
                    else -> null
                }
                val button = Program.waitFor {
                    ShadowDialog.getShownDialogs().filter { d -> d is BottomSheetDialog && d.isShowing }
                        .firstNotNullOfOrNull { d -> uber(d.window!!.decorView) }?.takeIf { b -> b.rideParameters?.pickupLatitude != null }
                }
                assertEquals(41.88, button.rideParameters.pickupLatitude!!, 0.0)
            }
        }
    }
}
