/*
 * Describes a promotional item decoded by Moshi and builds an in-app deep link from its raw link.
 * Only the four constructor strings are parceled, in a fixed order. The link is rebuilt from _link
 * whenever an instance is created, including from a parcel.
 */
package com.ixlato.lib.meditations.api.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

private const val LIVEWELL_SCHEME = "livewell"

data class MeditationsPromo(
    @Json(name = "image") val image: String? = null,
    @Json(name = "title") val title: String? = null,
    @Json(name = "subtitle") val subtitle: String? = null,
    @Json(name = "link") val _link: String? = null
) : Parcelable {
    val link = _link?.let {
        if (it.startsWith(LIVEWELL_SCHEME)) {
            it
        } else {
            "$LIVEWELL_SCHEME://$it"
        }
    } ?: ""

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(image)
        parcel.writeString(title)
        parcel.writeString(subtitle)
        parcel.writeString(_link)
    }

    companion object CREATOR : Parcelable.Creator<MeditationsPromo> {
        override fun createFromParcel(parcel: Parcel): MeditationsPromo {
            return MeditationsPromo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<MeditationsPromo?> {
            return arrayOfNulls(size)
        }
    }
}
