/*
 * Holds an FCM payload string and its parameters, and makes them Parcelable so they can be written
 * to a Parcel and rebuilt from it.
 */
package com.ixlato.lib.push.fcm.ui

import android.os.Parcel
import android.os.Parcelable

/**
 * This DH model holds an FCM push "payload" and its parameters.
 */
data class DhFcmPayload(

    var parameters: String = "",

    var payload: String = ""

) : Parcelable {

    override fun describeContents() = 0
    /**
     * The write order must match the reads in createFromParcel: parameters first, then payload.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(parameters)
        dest.writeString(payload)
    }

    @Suppress("unused")
    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<DhFcmPayload> {

            // The !! reads hold for data written by writeToParcel, since both fields are non-null
            // strings.
            override fun createFromParcel(source: Parcel) = DhFcmPayload(
                source.readString()!!,
                source.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<DhFcmPayload?>(size)

        }
    }

}
