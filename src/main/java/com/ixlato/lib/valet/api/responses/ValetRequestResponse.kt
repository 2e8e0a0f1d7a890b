/*
 * Holds the "result" and "message" strings that Moshi maps from JSON, and carries them through an
 * Android Parcel. The writer and CREATOR must use the same field order.
 */
package com.ixlato.lib.valet.api.responses

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class ValetRequestResponse(
    @Json(name = "result") val result: String? = null,
    @Json(name = "message") val message: String? = null

) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(result)
        parcel.writeString(message)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ValetRequestResponse> {
        override fun createFromParcel(parcel: Parcel): ValetRequestResponse {
            // Reads result first and then message, the order writeToParcel wrote them. Both are
            // strings, so swapping either side would silently swap the fields.
            return ValetRequestResponse(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<ValetRequestResponse?> {
            return arrayOfNulls(size)
        }
    }
}
