/*
 * Holds one filter parameter as a key and a raw JSON value that Android can parcel. Subclasses may
 * override value, and count() reads it to report one item or a list's size.
 */
package com.ixlato.lib.milton.paramvalue

import android.os.Parcelable

import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * Key/Value model
 * @property key The key of the object
 * @property anyValue The raw value as read. Can be Any type
 * @property value The value assigned. Can be Any type
 */
@Parcelize
open class FilterParamValue(
    @Json(name = "param")
    open val key: String? = null,

    @Json(name = "value")
    val anyValue: @RawValue Any? = null
) : Parcelable
{
    // Not written to the parcel, so the initializer copies it from anyValue again whenever the
    // constructor runs, unparceling included.
    @IgnoredOnParcel
    open val value: Any? = anyValue

    override fun toString(): String {
        // Prints anyValue, so an overridden value does not show here.
        return "${javaClass.simpleName}(key=$key,value=$anyValue)"
    }

    /**
     * Get current value count
     * @return 1 If value is not a List else return the size of the collection
     */
    fun count(): Int {
        return if (value is List<*>) (value as List<*>).size else 1
    }
}
