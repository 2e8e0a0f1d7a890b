/*
 * Carries the filter values already selected, plus a result key, into the filter screen as a
 * Parcelable. writeToParcel writes the count, then each value, then the key. CREATOR reads them
 * back in that same order.
 */
package com.ixlato.lib.providers.ui.filter

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.milton.paramvalue.FilterParamValue

class ProvidersFilterParams(
    val selected: Set<FilterParamValue>,
    val onResultKey: String
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The count is written first so createFromParcel knows how many values to read.
        parcel.writeInt(selected.size)
        for (value in selected) {
            parcel.writeParcelable(value, flags)
        }
        parcel.writeString(onResultKey)
    }

    companion object CREATOR : Parcelable.Creator<ProvidersFilterParams> {
        override fun createFromParcel(parcel: Parcel): ProvidersFilterParams {
            val filterSize = parcel.readInt()
            val selected = mutableSetOf<FilterParamValue>()
            repeat(filterSize) {
                // Values are loaded with this class's class loader. Equal values collapse in the
                // set.
                selected += parcel.readParcelable<FilterParamValue>(ProvidersFilterParams::class.java.classLoader)!!
            }
            return ProvidersFilterParams(
                selected,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ProvidersFilterParams?> {
            return arrayOfNulls(size)
        }
    }
}
