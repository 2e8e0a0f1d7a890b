/*
 * Holds one provider search result as Moshi builds it from JSON, with every field matched by its
 * @Json key and left null when that key is absent. The nested Location carries the address and
 * parses its string coordinates on demand.
 */
package com.ixlato.lib.providers.api.responses

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.list.ListItemButtonContent
import com.ixlato.lib.milton.common.rating.CommonRating
import com.ixlato.lib.milton.common.theme.CommonImage
import com.squareup.moshi.Json

data class
ProvidersSearchDataItem(
    @Json(name = "id") val id: String? = null,
    @Json(name = "action") val commonAction: CommonAction? = null,
    @Json(name = "display_name") val name: String? = null,
    @Json(name = "phone") val phone: String? = null,
    @Json(name = "image_url") val imageUrl: String? = null,
    @Json(name = "specialties_string") val specialtiesString: String? = null,
    @Json(name = "buttons") val buttons: List<ListItemButtonContent>? = null,
    @Json(name = "badge") val badge: CommonImage? = null,
    @Json(name = "provider_groups_display_name") val providerGroupDisplayName: String? = null,
    @Json(name = "provider_rating") val rating: CommonRating? = null,
    @Json(name = "primary_location_id") val locationId: String? = null,
    @Json(name = "location") val location: Location? = null
) {
    // Coordinates arrive as strings in _latitude and _longitude. The parsed latitude and longitude
    // are declared in the body, so equals, hashCode, toString and copy ignore them.
    data class Location(
        @Json(name = "id") val id: String? = null,
        @Json(name = "name") val name: String? = null,
        @Json(name = "street") val street: String? = null,
        @Json(name = "city") val city: String? = null,
        @Json(name = "state") val state: String? = null,
        @Json(name = "latitude") val _latitude: String? = null,
        @Json(name = "longitude") val _longitude: String? = null,
        @Json(name = "distance") val distance: String? = null,
        @Json(name = "postal_code") val postalCode: String? = null,
        @Json(name = "phone") val phone: String? = null,
        @Json(name = "image") val image: String? = null
    ) {
        // Unparseable or zero coordinates are treated as missing
        val latitude by lazy(LazyThreadSafetyMode.NONE) {
            // For example, "47.61" gives 47.61, while "0" and "n/a" give null.
            // LazyThreadSafetyMode.NONE computes the value once, on first read, without locking.
            _latitude?.toDoubleOrNull()?.takeIf { it != 0.0 }
        }

        val longitude by lazy(LazyThreadSafetyMode.NONE) {
            // This is parsed apart from latitude, so a valid longitude is kept even when latitude
            // is null.
            _longitude?.toDoubleOrNull()?.takeIf { it != 0.0 }
        }
    }
}
