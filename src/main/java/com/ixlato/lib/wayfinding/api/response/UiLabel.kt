/*
 * Moshi model of a language-specific label that maps lang and name to languageCode and text, with
 * hand-written Parcelable support. Creator reads the fields in the order writeToParcel writes
 * them, and id is preceded by a presence flag.
 */
package com.ixlato.lib.wayfinding.api.response

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class UiLabel(
    @Json(name = "lang")
    val languageCode: String? = null,
    @Json(name = "id")
    val id: Int? = null,
    @Json(name = "name")
    val text: String? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiLabel> = Creator()
    }

    class Creator : Parcelable.Creator<UiLabel> {
        override fun createFromParcel(parcel: Parcel) = UiLabel(
            parcel.readString(),
            parcel.run { if (readInt() == 0) null else readInt() },
            parcel.readString()
        )

        override fun newArray(size: Int) = arrayOfNulls<UiLabel>(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(languageCode)
            // presence flag, then the value only when present
            if (id == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(id)
            }
            writeString(text)
        }
    }
}

/**
 * Returns the text of the first label with a matching id; a null id matches a label whose id is
 * null, and no match gives null.
 */
fun List<UiLabel>.getText(id: Int?): String? = find { it.id == id }?.text
