/*
 * Wraps the encoded query of a zoom link so it can pass through a Parcel as one string; reading it
 * back needs a non-null string, or the !! check throws.
 */
package com.ixlato.lib.zoom

import android.os.Parcel
import android.os.Parcelable

data class ZoomMeetingParams(
    val query: String
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!)

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(query)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ZoomMeetingParams> {
            override fun createFromParcel(parcel: Parcel) = ZoomMeetingParams(parcel)
            override fun newArray(size: Int) = arrayOfNulls<ZoomMeetingParams?>(size)
        }
    }
}
