/*
 * Moshi models a path response as an optional list of Data steps, and both types are made
 * Parcelable by hand. Path.writeToParcel writes a presence flag, then the count, then each step
 * through Data.writeToParcel. Path.Creator reads that same sequence back through Data.CREATOR, so
 * the write order and the read order must stay identical.
 */
package com.ixlato.lib.wayfinding.api.response

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class Path(

    @Json(name = "data")
    val `data`: List<Data>? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Path> = Creator()
    }

    class Creator : Parcelable.Creator<Path> {
        override fun createFromParcel(parcel: Parcel): Path = Path(
            parcel.run {
                // A zero flag means data was null when written; otherwise the count follows and
                // exactly that many Data records are read, e.g. flag 1 and size 2 read two steps.
                if (readInt() == 0) null
                else {
                    val size = readInt()
                    ArrayList<Data>(size).apply {
                        repeat(size) {
                            this += Data.CREATOR.createFromParcel(parcel)
                        }
                    }
                }
            }
        )

        override fun newArray(size: Int): Array<Path?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            // A null list writes only 0, while an empty list writes 1 and then 0, so it comes back
            // as an empty list rather than null.
            `data`?.apply {
                writeInt(1)
                writeInt(size)
                forEach { it.writeToParcel(parcel, flags) }
            } ?: writeInt(0)
        }
    }

    data class Data(
        @Json(name = "photo")
        val photo: String? = null,

        @Json(name = "icon")
        val icon: String? = null,

        @Json(name = "pathLength")
        val pathLength: Int? = null,

        @Json(name = "instruction")
        val instruction: String? = null
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Data> = Creator()
        }

        class Creator : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data = Data(
                photo = parcel.readString(),
                icon = parcel.readString(),
                pathLength = parcel.run { if (readInt() == 0) null else readInt() },
                instruction = parcel.readString()
            )

            override fun newArray(size: Int): Array<Data?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.run {
                writeString(photo)
                writeString(icon)
                // presence flag, then the value only when present
                if (pathLength == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    writeInt(pathLength)
                }
                writeString(instruction)
            }
        }
    }
}
