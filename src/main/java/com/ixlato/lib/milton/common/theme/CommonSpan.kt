/*
 * Holds an optional grid row and column span, read from JSON by Moshi and passed between Android
 * components as a Parcelable, each nullable field parcelled as a presence flag then its value.
 */
package com.ixlato.lib.milton.common.theme

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class CommonSpan(
    @Json(name = "row") override val row: Int? = null,
    @Json(name = "column") override val column: Int? = null
) : GridViewSpan, Parcelable {

    /**
     * A null writes only a 0; e.g. row 2 and column null give the ints 1, 2, 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        row?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run {
            parcel.writeInt(0)
        }

        column?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CommonSpan> {
            // Arguments evaluate left to right, so each flag is read before its value, and row
            // before column.
            override fun createFromParcel(parcel: Parcel) = CommonSpan(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
            override fun newArray(size: Int): Array<CommonSpan?> = arrayOfNulls(size)
        }
    }
}
