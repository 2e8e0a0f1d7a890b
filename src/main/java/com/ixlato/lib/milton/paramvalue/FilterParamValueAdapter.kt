/*
 * Moshi adapter that replaces a generically parsed FilterParamValue with a typed subclass, chosen
 * by the runtime type of its raw value. Serializing passes the object through unchanged.
 */
package com.ixlato.lib.milton.paramvalue

import com.ixlato.lib.milton.paramvalue.impl.FilterParamBoolean
import com.ixlato.lib.milton.paramvalue.impl.FilterParamDouble
import com.ixlato.lib.milton.paramvalue.impl.FilterParamInt
import com.ixlato.lib.milton.paramvalue.impl.FilterParamString
import com.ixlato.lib.milton.paramvalue.impl.FilterParamStringList
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Adapter for [FilterParamValue] based on value param
 */
class FilterParamValueAdapter {
    @FromJson
    fun fromJson(item: FilterParamValue): FilterParamValue? {
        return when (val anyValue = item.anyValue) {
            // A missing or null value still yields a string param whose value is null.
            null -> {
                FilterParamString(
                    item.key,
                    null
                )
            }
            is Int -> {
                FilterParamInt(
                    item.key,
                    anyValue
                )
            }
            is Double -> {
                // Moshi reads untyped JSON numbers as Double, so 5.0 becomes FilterParamInt(5)
                // while 5.5 stays a FilterParamDouble.
                if (anyValue.isInt())
                    FilterParamInt(
                        item.key,
                        anyValue.toInt()
                    )
                else
                    FilterParamDouble(
                        item.key,
                        anyValue
                    )
            }
            is Boolean -> {
                FilterParamBoolean(
                    item.key,
                    anyValue
                )
            }
            is List<*> -> {
                // Every element is turned into text, so [true, "a", null] becomes ["true", "a",
                // "null"].
                FilterParamStringList(
                    item.key,
                    anyValue.toList().map {
                        it.toString()
                    }
                )
            }
            else -> {
                // Strings, maps and any other type fall back to their toString text.
                FilterParamString(
                    item.key,
                    anyValue.toString()
                )
            }
        }
    }

    @ToJson
    fun toJson(keyValue: FilterParamValue): FilterParamValue {
        return keyValue
    }
}
