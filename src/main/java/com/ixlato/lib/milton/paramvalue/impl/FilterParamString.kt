/*
 * Wraps a keyed, possibly null String as a Parcelable filter parameter; the nullable Boolean,
 * Double and Int extensions fall back to this type when their value is null.
 */
package com.ixlato.lib.milton.paramvalue.impl

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.milton.paramvalue.FilterParamValue

data class FilterParamString(
    private val _key: String?,
    private val _value: String?
) : FilterParamValue(_key, _value), Parcelable {
    override val value: String? get() = _value

    override fun writeToParcel(out: Parcel, flag: Int) {
        out.writeString(_key)
        // Both strings may be null; writeString and readString carry null through the Parcel, so
        // the key and value round-trip as written.
        out.writeString(_value)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FilterParamString> {
        override fun createFromParcel(`in`: Parcel) =
            FilterParamString(
                `in`.readString(),
                `in`.readString()
            )

        override fun newArray(size: Int): Array<FilterParamString?> {
            return arrayOfNulls(size)
        }
    }
}

/**
 * Unlike the number and Boolean extensions, a null receiver is kept as the value, so the return
 * type can stay FilterParamString.
 */
fun String?.toParamWithKey(key: String): FilterParamString =
    FilterParamString(
        key,
        this
    )
