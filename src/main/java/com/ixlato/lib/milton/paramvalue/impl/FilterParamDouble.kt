/*
 * Wraps a keyed Double as a Parcelable filter parameter and adds an extension that maps a nullable
 * Double to a parameter.
 */
package com.ixlato.lib.milton.paramvalue.impl

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.milton.paramvalue.FilterParamValue

data class FilterParamDouble(
    private val _key: String?,
    private val _value: Double
) : FilterParamValue(_key, _value), Parcelable {
    override val value: Double get() = _value

    override fun writeToParcel(out: Parcel, flag: Int) {
        out.writeString(_key)
        // The key is written first, then the value; createFromParcel calls readString then
        // readDouble in that order, so both sides must change together.
        out.writeDouble(_value)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FilterParamDouble> {
        override fun createFromParcel(`in`: Parcel) =
            FilterParamDouble(
                `in`.readString(),
                `in`.readDouble()
            )

        override fun newArray(size: Int): Array<FilterParamDouble?> {
            return arrayOfNulls(size)
        }
    }
}

/**
 * Returns FilterParamDouble for a value but FilterParamString(key, null) for null, which is why
 * the return type is FilterParamValue.
 */
fun Double?.toParamWithKey(key: String): FilterParamValue =
    this?.let {
        FilterParamDouble(
            key,
            this
        )
    } ?: FilterParamString(
        key,
        null
    )
