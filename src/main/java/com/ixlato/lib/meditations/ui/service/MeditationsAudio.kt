/*
 * Carries a meditation audio's title, description, audio url and background url as one Parcelable
 * value, so it can be passed in Intents and Bundles; every field is a nullable string.
 */
package com.ixlato.lib.meditations.ui.service

import android.os.Parcel
import android.os.Parcelable

internal data class MeditationsAudio(
        val title: String? = null,
        val description: String? = null,
        val url: String? = null,
        val backgroundUrl: String? = null) : Parcelable {

    /**
     * Reads the four strings in exactly the order writeToParcel writes them; if the two orders
     * differ, the fields swap when the object is unparceled.
     */
    private constructor(inParcel: Parcel) : this(inParcel.readString(), inParcel.readString(),
                                                 inParcel.readString(), inParcel.readString())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(description)
        dest.writeString(url)
        dest.writeString(backgroundUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MeditationsAudio> = object : Parcelable.Creator<MeditationsAudio> {
            override fun createFromParcel(inParcel: Parcel): MeditationsAudio {
                return MeditationsAudio(inParcel)
            }

            override fun newArray(size: Int): Array<MeditationsAudio?> {
                return arrayOfNulls(size)
            }
        }
    }
}
