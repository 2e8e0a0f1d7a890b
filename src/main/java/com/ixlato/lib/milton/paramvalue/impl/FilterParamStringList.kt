/*
 * Wraps a keyed, possibly null list of strings as a Parcelable filter parameter, with an extension
 * that builds one from a nullable list.
 */
package com.ixlato.lib.milton.paramvalue.impl

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.milton.paramvalue.FilterParamValue

data class FilterParamStringList(
    private val _key: String?,
    private val _value: List<String>?
) : FilterParamValue(_key, _value), Parcelable {
    override val value: List<String>? get() = _value

    override fun writeToParcel(out: Parcel, flag: Int) {
        out.writeString(_key)
        // writeStringList records a null list as null; createStringArrayList reads the list back
        // as a new ArrayList, not the instance that was written.
        out.writeStringList(_value)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FilterParamStringList> {
        override fun createFromParcel(`in`: Parcel) =
            FilterParamStringList(
                `in`.readString(),
                `in`.createStringArrayList()
            )

        override fun newArray(size: Int): Array<FilterParamStringList?> {
            return arrayOfNulls(size)
        }
    }
}

/**
 * A null list stays null inside FilterParamStringList instead of switching to FilterParamString,
 * so the result keeps its list type.
 */
fun List<String>?.toParamWithKey(key: String): FilterParamStringList =
    FilterParamStringList(
        key,
        this
    )
