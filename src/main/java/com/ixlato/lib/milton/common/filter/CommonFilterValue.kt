/*
 * Holds one option of a filter, pairing display text with a value, and parcels both as nullable
 * strings in that order. CREATOR reads them back in the same order, so changing either side alone
 * swaps the two fields.
 */
package com.ixlato.lib.milton.common.filter

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

class CommonFilterValue(
    @Json(name = "display") val display: String? = null,
    @Json(name = "value") val value: String? = null
): Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(display)
        parcel.writeString(value)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CommonFilterValue> = object:Parcelable.Creator<CommonFilterValue> {
            override fun createFromParcel(parcel: Parcel): CommonFilterValue {
               return CommonFilterValue(
                display = parcel.readString(),
                value = parcel.readString()
               )
            }

            override fun newArray(size: Int): Array<out CommonFilterValue?> = arrayOfNulls(size)
        }
    }
}
