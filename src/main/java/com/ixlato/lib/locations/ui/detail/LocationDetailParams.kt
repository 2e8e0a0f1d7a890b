/*
 * Carries a location id and optional name between Android components as a Parcelable; CREATOR
 * rebuilds the object from a parcel.
 */
package com.ixlato.lib.locations.ui.detail

import android.os.Parcel
import android.os.Parcelable

data class LocationDetailParams(val id: String, val name: String?) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LocationDetailParams> {
            // Reads the strings in the order writeToParcel wrote them, id then name; a null id
            // throws here.
            override fun createFromParcel(`in`: Parcel) =
                LocationDetailParams(`in`.readString()!!, `in`.readString())

            override fun newArray(size: Int): Array<LocationDetailParams?> = arrayOfNulls(size)
        }
    }
}
