/*
 * Wraps a keyed Boolean as a filter parameter that can travel through an Android Parcel, plus an
 * extension that turns a nullable Boolean into the matching parameter.
 */
package com.ixlato.lib.milton.paramvalue.impl

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.milton.paramvalue.FilterParamValue

data class FilterParamBoolean(
    private val _key: String?,
    private val _value: Boolean
) : FilterParamValue(_key, _value), Parcelable {
    override val value: Boolean get() = _value

    override fun writeToParcel(out: Parcel, flag: Int) {
        out.writeString(_key)
        // The value is stored as 1 or 0 after the key; createFromParcel reads in the same order
        // and treats any nonzero int as true.
        out.writeInt(if (_value) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FilterParamBoolean> {
        override fun createFromParcel(`in`: Parcel) =
            FilterParamBoolean(
                `in`.readString(),
                `in`.readInt() != 0
            )

        override fun newArray(size: Int): Array<FilterParamBoolean?> {
            return arrayOfNulls(size)
        }
    }
}

/**
 * A null receiver gives FilterParamString(key, null), so the key is kept even with no Boolean,
 * e.g. null.toParamWithKey("k").
 */
fun Boolean?.toParamWithKey(key: String): FilterParamValue =
    this?.let { FilterParamBoolean(key, this) } ?: FilterParamString(key, null)
