/*
 * Describes an address action read from JSON and passed between screens as a Parcelable.
 * Coordinates and ride-service flags arrive loosely typed and are exposed through lazily converted
 * public properties, while the fields marked Transient are left out of JSON handling.
 */
package com.ixlato.lib.common.action

import android.os.Parcelable
import com.ixlato.lib.component.utils.DhAddressFormatter
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

@Parcelize
@JsonClass(generateAdapter = true)
data class CommonActionAddress(
    @Json(name = CommonAction.TYPE_KEY) private val type: String = TYPE,
    @Json(name = "address") val address: String? = null,
    @Json(name = "latitude") private val _latitude: String? = null,
    @Json(name = "longitude") private val _longitude: String? = null,
    @Json(name = "analytic_postfix") override val analyticPostfix: String? = null,
    @Json(name = "lyft") private val _lyft: @RawValue Any? = null,
    @Json(name = "uber") private val _uber: @RawValue Any? = null,
    @Transient val formatter: DhAddressFormatter? = null,
    val launchMapsDirectly: Boolean = false,
    @Transient
    val analyticName: String? = null,
    @Transient
    val analyticLocationId: String? = null,
    @Transient
    val analyticEventDataName: String? = null,
): CommonAction, Parcelable {

    // A zero coordinate is treated as missing.
    val latitude: Double? by lazy(LazyThreadSafetyMode.NONE) {
        // Unparseable text also becomes null, while "52.5" gives 52.5; the lazy value is not
        // synchronized, so concurrent first reads may compute it twice.
        _latitude?.toDoubleOrNull().takeIf { it != 0.0 }
    }

    val longitude: Double? by lazy(LazyThreadSafetyMode.NONE) {
        _longitude?.toDoubleOrNull().takeIf { it != 0.0 }
    }

    val lyft: Boolean? by lazy(LazyThreadSafetyMode.NONE) {
        // Any non-Boolean JSON value, such as a string or an object, reads as null.
        _lyft as? Boolean
    }

    val uber: Boolean? by lazy(LazyThreadSafetyMode.NONE) {
        _uber as? Boolean
    }

    companion object {
        const val TYPE = "address"
    }
}
