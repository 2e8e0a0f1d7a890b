/*
 * Models a provider record read from JSON through Moshi key names, which can also be passed
 * between Android components as a Parcelable. writeToParcel writes the nine strings in declaration
 * order, then a presence flag and value for alumni, then a presence flag and payload for liaison.
 * The Creator reads them back positionally in that same order, so the writer and reader must
 * always change together.
 */
package com.ixlato.lib.providerLogin.api.response

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class ProviderResponse(
    @Json(name = "ser_number")
    val serNumber: String?,

    @Json(name = "npi")
    val npi: String?,

    @Json(name = "first_name")
    val firstName: String?,

    @Json(name = "last_name")
    val lastName: String?,

    @Json(name = "phone")
    val phone: String?,

    @Json(name = "email")
    val email: String?,

    @Json(name = "specialty")
    val specialty: String?,

    @Json(name = "practice_name")
    val practiceName: String?,

    @Json(name = "zip")
    val zip: String?,

    @Json(name = "alumni")
    val alumni: Boolean?,

    @Json(name = "liaison")
    val liaison: LiaisonResponse?
) : Parcelable {

    /**
     * Built once at construction from the two name fields, so a null part appears as the text
     * "null": first "Ann" and last null give "Ann null". It is not parcelled, because the
     * constructor rebuilds it on read.
     */
    @Transient
    var fullName: String = "$firstName $lastName"

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serNumber)
        parcel.writeString(npi)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(phone)
        parcel.writeString(email)
        parcel.writeString(specialty)
        parcel.writeString(practiceName)
        parcel.writeString(zip)

        // A nullable Boolean is written as a presence int followed by a value int: null writes 0,
        // true writes 1 then 1, and false writes 1 then 0.
        if (alumni == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (alumni) 1 else 0)
        }

        // The presence int tells the reader whether the liaison's own parcel payload follows.
        if (liaison == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            liaison.writeToParcel(parcel, flags)
        }
    }

    class Creator : Parcelable.Creator<ProviderResponse> {
        /**
         * Arguments are positional, so every read must match the write order exactly.
         */
        override fun createFromParcel(parcel: Parcel) = ProviderResponse(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
            parcel.readInt()
                .takeIf { it != 0 }
                ?.let { parcelableCreator<LiaisonResponse>().createFromParcel(parcel) })

        override fun newArray(size: Int): Array<ProviderResponse?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProviderResponse> = Creator()
    }
}
