/*
 * The device id handed to the Gozio positioning service: a GUID made on first use and kept in
 * the app's private preferences, so every later call returns the same id.
 */
package com.ixlato.lib.gozio

import android.content.Context
import java.util.UUID

private const val DEVICE_ID_PREFS = "gozio_device_prefs"
private const val KEY_DEVICE_ID = "key_gozio_device_id"

@Synchronized
fun getUniqueDeviceID(context: Context): String {
    val prefs = context.applicationContext.getSharedPreferences(DEVICE_ID_PREFS, Context.MODE_PRIVATE)
    return prefs.getString(KEY_DEVICE_ID, null) ?: UUID.randomUUID().toString().also {
        prefs.edit().putString(KEY_DEVICE_ID, it).apply()
    }
}
