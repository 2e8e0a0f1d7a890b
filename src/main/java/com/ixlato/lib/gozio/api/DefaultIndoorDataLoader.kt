/*
 * Loads the default indoor site data and, when it exists, converts it together with that site's
 * map POIs, marking the result as the default.
 */
package com.ixlato.lib.gozio.api

import com.ixlato.lib.component.utils.DhOptional
import com.ixlato.lib.gozio.api.response.GozioStyle
import com.ixlato.lib.gozio.ui.main.GozioMainViewModel

internal suspend fun GozioRepositoryImpl.loadDefaultGozioIndoorData(gozioStyle: GozioStyle?): DhOptional<GozioMainViewModel.State.IndoorData> {
    // Without a style or a default site id, -1 is used as the id for both lookups.
    val siteId = gozioStyle?.defaults?.defaultSiteId ?: -1
    // When no default data is found, the POI lookup is skipped and null is wrapped in the returned
    // optional.
    val bestSiteData = gozioSharedRepository.getGozioIndoorDataDefault(siteId)?.let { it ->
        val placeDescriptions = getInternalMapPoisBySiteId(siteId)
        it.toInternalIndoorData(placeDescriptions, usingDefaultIndoorData = true)
    }

    return DhOptional(bestSiteData)
}
