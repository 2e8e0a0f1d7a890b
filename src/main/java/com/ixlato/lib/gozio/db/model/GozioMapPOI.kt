/*
 * Holds one map point of interest with optional coordinates and passes it between Android
 * components through a hand-written Parcelable. The parcel layout is the id, then the name, then
 * for each coordinate an int flag that is followed by the double only when the flag is 1. latLng
 * is recomputed on every construction, including when an object is read back from a parcel.
 */
package com.ixlato.lib.gozio.db.model

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import kotlinx.parcelize.IgnoredOnParcel
import timber.log.Timber

data class GozioMapPOI(
    val locationId: Int,
    val name: String,
    val latitude: Double?,
    val longitude: Double?
) : Parcelable {

    // Falls back to (0, 0) when a coordinate is missing.
    @IgnoredOnParcel
    val latLng = if (latitude != null && longitude != null) {
        LatLng(latitude, longitude)
    } else {
        // This logs once per constructed object, so a POI that is missing a coordinate logs again
        // each time it is unparcelled.
        Timber.e(IllegalStateException("Unexpected null value in GozioMapPOI with locationID=$locationId"))
        LatLng(0.0, 0.0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(locationId)
        parcel.writeString(name)

        // The 0/1 flag stands in for null, because a raw double cannot express absence.
        if (latitude == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(latitude)
        }

        if (longitude == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(longitude)
        }
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<GozioMapPOI> {
            override fun createFromParcel(parcel: Parcel): GozioMapPOI {
                // Reads must follow the write order exactly. For example, if latitude was null,
                // only a 0 was written, so no double is read and the next readInt is the longitude
                // flag.
                return GozioMapPOI(
                    locationId = parcel.readInt(),
                    name = parcel.readString()!!,
                    latitude = if (parcel.readInt() == 0) null else parcel.readDouble(),
                    longitude = if (parcel.readInt() == 0) null else parcel.readDouble()
                )
            }

            override fun newArray(size: Int): Array<GozioMapPOI?> = arrayOfNulls(size)
        }
    }
}
