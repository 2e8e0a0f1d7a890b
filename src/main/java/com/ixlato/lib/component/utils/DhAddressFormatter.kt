/*
 * Holds an address and coordinates, builds display strings from the non-empty parts, and opens a
 * map app on them. Both strings are computed once on first read and are not written to the parcel,
 * so a copy restored from a parcel recomputes them from the parceled fields. launchMap builds a
 * fresh geo intent from the coordinates and the named address each time.
 */
package com.ixlato.lib.component.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.view.View
import kotlin.LazyThreadSafetyMode.NONE
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * [formattedAddress]
 * street + "\n"
 * city + ", "
 * state + " "
 * zip
 *
 * result = street
 * city, state zip
 *
 * [formattedAddressWithName]
 * name + "\n"
 * followed by [formattedAddress]
 *
 * Empty parts are skipped and the result is trimmed.
 * The map intent uses [formattedAddressWithName] as the geo query.
 */
@Parcelize
data class DhAddressFormatter(
    val name: String? = null,
    val street: String? = null,
    val city: String? = null,
    val state: String? = null,
    val zip: String? = null,
    val latitude: Double? = 0.0,
    val longitude: Double? = 0.0
) : Parcelable {

    init {
        // Coordinates must be both set or both null; for example, latitude 1.0 with longitude null
        // throws. Both default to 0.0.
        if (((latitude != null) && (longitude == null)) || ((longitude != null) && (latitude == null))) throw IllegalArgumentException("Error if you set the latitude or longitude you must set the other value.")
    }

    @IgnoredOnParcel
    val formattedAddress by lazy(NONE) {
        StringBuilder().apply {
            // Example: with only street "1 Main" and zip "12345" set, the result is "1
            // Main\n12345".
            if (!DhUtils.isEmpty(street)) {
                append(street).append("\n")
            }

            if (!DhUtils.isEmpty(city)) {
                append(city).append(", ")
            }

            if (!DhUtils.isEmpty(state)) {
                append(state).append(" ")
            }

            if (!DhUtils.isEmpty(zip)) {
                append(zip)
            }
        }.trim().toString()
    }

    @IgnoredOnParcel
    val formattedAddressWithName by lazy(NONE) {
        StringBuilder().apply {
            if (!DhUtils.isEmpty(name)) {
                append(name).append("\n")
            }

            if (!DhUtils.isEmpty(formattedAddress)) {
                append(formattedAddress)
            }
        }.trim().toString()
    }

    /**
     * Built anew on each call to launchMap.
     */
    private val mapIntent: Intent
        get() = Intent(Intent.ACTION_VIEW)
            .setData(Uri.parse("geo:$latitude,$longitude?q=${Uri.encode(formattedAddressWithName)}"))

    fun launchMap(context: Context, view: View? = null) {
        mapIntent.launchActivityOrError(context, view)
    }
}
