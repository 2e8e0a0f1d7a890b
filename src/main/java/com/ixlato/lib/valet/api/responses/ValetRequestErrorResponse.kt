/*
 * Holds an error message that Moshi maps from a JSON "message" field, and carries it through an
 * Android Parcel as one nullable string.
 */
package com.ixlato.lib.valet.api.responses

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class ValetRequestErrorResponse(
    @Json(name = "message") val message: String? = null

) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ValetRequestErrorResponse> {
        override fun createFromParcel(parcel: Parcel): ValetRequestErrorResponse {
            // A null message is written as null and reads back as null, so the no-message case
            // survives the round trip.
            return ValetRequestErrorResponse(parcel.readString())
        }

        override fun newArray(size: Int): Array<ValetRequestErrorResponse?> {
            return arrayOfNulls(size)
        }
    }
}
