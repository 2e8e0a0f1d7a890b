/*
 * Converts location responses into LocationSearchItem entries for lazy lists. Call and directions
 * info are built only when the fields they need are present, and are left null otherwise.
 */
@file:JvmName("LocationKt")

package com.ixlato.lib.locations.api.responses

import com.ixlato.lib.component.utils.DhAddressFormatter
import com.ixlato.lib.component.utils.DhPhoneFormatter
import com.ixlato.lib.locations.ui.common.LocationSearchItem
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.compose.CommonLazyItem

internal fun Location.toDisplayItem(
    backgroundColor: CommonColor?,
    style: LocationSearchItem.LocationItemStyle?
): LocationSearchItem {
    // Directions need a full address, so street, city, state and postal code must all be
    // non-empty. A location missing only its postal code gets no navigation info, even if it has
    // coordinates.
    val hasAddress = !street.isNullOrEmpty() &&
            !city.isNullOrEmpty() &&
            !state.isNullOrEmpty() &&
            !postalCode.isNullOrEmpty()

    val callInfo = if (!phone.isNullOrEmpty()) {
        DhPhoneFormatter(phone)
    } else {
        null
    }
    val navigationInfo = if (hasAddress) {
        DhAddressFormatter(name, street, city, state, postalCode, latitude, longitude)
    } else {
        null
    }
    // A missing name or id becomes an empty string. Image, distance, status and button are passed
    // as they are and may be null.
    return LocationSearchItem(
        name.orEmpty(),
        id.orEmpty(),
        image,
        navigationInfo,
        callInfo,
        latitude,
        longitude,
        style,
        distance,
        status,
        button,
        backgroundColor
    )
}

/**
 * Applies the same background color and item style to every entry and keeps the input order. An
 * empty list gives an empty list.
 */
internal fun List<Location>.toDisplayList(
    backgroundColor: CommonColor?,
    style: LocationSearchItem.LocationItemStyle?
): List<CommonLazyItem> = map { it.toDisplayItem(backgroundColor, style) }
