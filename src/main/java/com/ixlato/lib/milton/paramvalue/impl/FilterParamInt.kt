/*
 * Wraps a keyed Int as a Parcelable filter parameter, with an extension that maps a nullable Int
 * to a parameter.
 */
package com.ixlato.lib.milton.paramvalue.impl

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.milton.paramvalue.FilterParamValue

data class FilterParamInt(
    private val _key: String?,
    private val _value: Int
): FilterParamValue(_key, _value), Parcelable {
    override val value: Int get() = _value

    override fun writeToParcel(out: Parcel, flag: Int) {
        out.writeString(_key)
        // The key goes first, then the value; the CREATOR reads them back in the same order.
        out.writeInt(_value)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FilterParamInt> {
        override fun createFromParcel(`in`: Parcel) =
            FilterParamInt(
                `in`.readString(),
                `in`.readInt()
            )

        override fun newArray(size: Int): Array<FilterParamInt?> {
            return arrayOfNulls(size)
        }
    }
}

/**
 * For example, 5.toParamWithKey("n") gives FilterParamInt("n", 5), while a null Int gives
 * FilterParamString("n", null).
 */
fun Int?.toParamWithKey(key: String): FilterParamValue =
    this?.let { FilterParamInt(key, this) } ?: FilterParamString(key, null)
