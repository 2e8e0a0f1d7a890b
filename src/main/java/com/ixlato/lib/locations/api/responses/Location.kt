/*
 * Models one location as received in JSON, with every field nullable so that absent keys decode to
 * null. Coordinates arrive as strings and are exposed as Double values through lazy properties
 * derived from the raw fields.
 */
package com.ixlato.lib.locations.api.responses

import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonText
import com.squareup.moshi.Json
import kotlin.LazyThreadSafetyMode

data class Location(
    @Json(name = "id") val id: String? = null,
    @Json(name = "name") val name: String? = null,
    @Json(name = "street") val street: String? = null,
    @Json(name = "city") val city: String? = null,
    @Json(name = "state") val state: String? = null,
    @Json(name = "latitude") val _latitude: String? = null,
    @Json(name = "longitude") val _longitude: String? = null,
    @Json(name = "postal_code") val postalCode: String? = null,
    @Json(name = "phone") val phone: String? = null,
    @Json(name = "fax") val fax: String? = null,
    @Json(name = "image") val image: String? = null,
    @Json(name = "distance") val distance: String? = null,
    @Json(name = "button") val button: CommonButton? = null,
    @Json(name = "status") val status: CommonText? = null
) {
    // Unparseable or zero coordinates are treated as missing
    val latitude: Double? by lazy(LazyThreadSafetyMode.NONE) { _latitude?.toDoubleOrNull()?.takeIf { it != 0.0 } }
    /**
     * These values are parsed on first read and then reused. With NONE there is no locking, so
     * concurrent first reads may each parse. For example, "0" or "n/a" yields null, and "40.71"
     * yields 40.71. As body properties they are outside the data class's equals, hashCode and
     * copy, which use the raw strings.
     */
    val longitude: Double? by lazy(LazyThreadSafetyMode.NONE) { _longitude?.toDoubleOrNull()?.takeIf { it != 0.0 } }
}
