/*
 * Holds an optional prompt string that Moshi maps from the JSON key "prompt", and passes it
 * through an Android Parcel as a single nullable string.
 */
package com.ixlato.lib.picker.api.response

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class EpicDeepLinkMetaItem(
    @Json(name = "prompt")
    val prompt: String? = null
): Parcelable {


    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EpicDeepLinkMetaItem> {
            override fun createFromParcel(parcel: Parcel) =
                with (parcel) {
                    EpicDeepLinkMetaItem(
                        readString()
                    )
                }
            override fun newArray(size: Int): Array<EpicDeepLinkMetaItem?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) =
        with (dest) {
            // createFromParcel reads back just this one string, so a null prompt comes back as
            // null.
            writeString(prompt)
        }

}
