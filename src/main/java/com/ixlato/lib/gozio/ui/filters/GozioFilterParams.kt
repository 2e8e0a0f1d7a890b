/*
 * Carries the filter definition, the selected filter values and the result key to the filter
 * screen as one Parcelable, written and read by hand.
 */
package com.ixlato.lib.gozio.ui.filters

import android.os.Parcel
import android.os.Parcelable

import com.ixlato.lib.milton.common.filter.CommonFilter
import com.ixlato.lib.milton.paramvalue.FilterParamValue

data class GozioFilterParams(
    val filters: CommonFilter?,
    val selected: Set<FilterParamValue>,
    val onResultKey: String = DEFAULT_RESULT_KEY
) : Parcelable {
    companion object {
        const val DEFAULT_RESULT_KEY = "on_result_filter"

        @JvmField
        val CREATOR = object : Parcelable.Creator<GozioFilterParams> {
            // The read order must mirror writeToParcel: filters, then count, then each selected
            // value, then the key.
            override fun createFromParcel(parcel: Parcel) = GozioFilterParams(
                parcel.readParcelable(GozioFilterParams::class.java.classLoader),
                mutableSetOf<FilterParamValue>().also { set ->
                    repeat(parcel.readInt()) {
                        // A null selected entry throws, and the restored set keeps parcel order
                        // because mutableSetOf gives a LinkedHashSet.
                        set.add(parcel.readParcelable(GozioFilterParams::class.java.classLoader)!!)
                    }
                },
                parcel.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<GozioFilterParams>(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeParcelable(filters, flags)
        // The size goes first so createFromParcel knows how many values to read; an empty set
        // writes 0 and reads none.
        writeInt(selected.size)
        selected.forEach {
            writeParcelable(it, flags)
        }
        writeString(onResultKey)
    }
}
