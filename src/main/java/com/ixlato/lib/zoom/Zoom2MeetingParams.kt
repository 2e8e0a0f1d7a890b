/*
 * Carries the id, name and password needed to join a meeting from a zoom2 link across a Parcel.
 * The three strings are written and read in one fixed order: id, name, password.
 */
package com.ixlato.lib.zoom

import android.os.Parcel
import android.os.Parcelable

data class Zoom2MeetingParams(
    val meetingId: String,
    val meetingUname: String,
    val meetingPwd: String
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel wrote them; a null string fails the !! check
     * with an exception.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!)

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(meetingId)
        parcel.writeString(meetingUname)
        parcel.writeString(meetingPwd)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Zoom2MeetingParams> =
            object : Parcelable.Creator<Zoom2MeetingParams> {
                override fun createFromParcel(parcel: Parcel) = Zoom2MeetingParams(parcel)
                override fun newArray(size: Int): Array<Zoom2MeetingParams?> =
                    arrayOfNulls(size)
            }
    }
}
