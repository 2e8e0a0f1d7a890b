/*
 * Converts API MainLocation entries into UI list items, picking the item class by type and
 * defaulting a missing name or id to an empty string.
 */
@file:JvmName("MainLocationKt")

package com.ixlato.lib.locations.api.responses

import com.ixlato.lib.locations.ui.common.LocationCategoryItem
import com.ixlato.lib.locations.ui.common.LocationCommonActionItem
import com.ixlato.lib.locations.ui.common.LocationHeader
import com.ixlato.lib.locations.ui.common.LocationItem
import com.ixlato.lib.milton.compose.CommonLazyItem
import timber.log.Timber

/**
 * Returns null after an error log when type is null or matches none of the four companion
 * constants.
 */
fun MainLocation.toDisplayItem(): CommonLazyItem? {
    when (type) {
        MainLocation.CATEGORY -> return LocationCategoryItem(
            name = name ?: "",
            id = id ?: ""
        )

        MainLocation.LOCATION -> return LocationItem(
            name = name ?: "",
            id = id ?: ""
        )

        MainLocation.ACTION -> return LocationCommonActionItem(
            name = name ?: "",
            action = action,
            id = id ?: ""
        )

        MainLocation.HEADER -> return LocationHeader(name ?: "")
    }
    Timber.e("Error converting api main location to display object: $this")
    return null
}

/**
 * Keeps the source order but skips every entry that toDisplayItem rejects.
 */
fun List<MainLocation>.toDisplayList() = mapNotNull { it.toDisplayItem() }
