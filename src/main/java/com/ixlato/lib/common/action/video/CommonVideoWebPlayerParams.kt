/*
 * Holds either HTML or a link for the web video player. writeToParcel writes html then link, and
 * createFromParcel reads them in that same order, so both must change together.
 */
package com.ixlato.lib.common.action.video

import android.os.Parcel
import android.os.Parcelable

data class CommonVideoWebPlayerParams(val html: String? = null, val link: String? = null) : Parcelable {
    companion object CREATOR : Parcelable.Creator<CommonVideoWebPlayerParams> {
        override fun createFromParcel(parcel: Parcel) =
            CommonVideoWebPlayerParams(parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<CommonVideoWebPlayerParams?> = arrayOfNulls(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(html)
        parcel.writeString(link)
    }
}
