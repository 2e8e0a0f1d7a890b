/*
 * Plays Google Play services' location on the device (a Robolectric shadow of LocationServices):
 * the location settings check passes and the fused provider knows where the device is. Tests that
 * reach the program's LocationMonitor name it in @Config(shadows = ...).
 */
package com.ixlato.app.enterprise.testing

import android.content.Context
import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Tasks
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.lang.reflect.Proxy

@Implements(LocationServices::class)
class PlayLocation {
    companion object {
        private fun <T> answering(type: Class<T>, answer: (String) -> Any?): T = type.cast(
            Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ -> Tasks.forResult(answer(method.name)) })

        @JvmStatic @Implementation
        fun getSettingsClient(context: Context): SettingsClient = answering(SettingsClient::class.java) { null }

        @JvmStatic @Implementation
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
            answering(FusedLocationProviderClient::class.java) { name ->
                Location("fused").takeIf { name == "getLastLocation" }?.apply { time = System.currentTimeMillis() }
            }
    }
}
