/*
 * Helpers that turn a detail response into lazy rows and pull out the first provider item's name,
 * giving an empty string when the list, a provider item or its name is missing.
 */
@file:JvmName("ProvidersDetailResponseKt")

package com.ixlato.lib.providers.api.responses

import com.ixlato.lib.milton.common.list.ListItemProvider
import com.ixlato.lib.milton.compose.CommonLazyItem

internal fun ProvidersDetailResponse.toDisplayItems(): List<CommonLazyItem> {
    return items.orEmpty() as List<CommonLazyItem>
}

internal fun ProvidersDetailResponse.getProviderName(): String {
    return items.orEmpty()
        .firstOrNull { item -> item is ListItemProvider }
        ?.let { item -> item as ListItemProvider }
        ?.name
        ?.value
        .orEmpty()
}
