/*
 * Pairs an indoor POI with its default destination place, which is fetched by id from the shared
 * repository.
 */
package com.ixlato.lib.gozio.api

import com.ixlato.lib.shared.gozio.model.poi.GozioPoi
import com.ixlato.lib.shared.gozio.model.poi.defaultDestinationPlaceId

internal suspend fun GozioRepositoryImpl.loadIndoorIntermediary(gozioPoi: GozioPoi): GozioRepositoryImpl.IndoorPoiIntermediary {
    // A POI without a default destination is looked up with id -1.
    val originalPlaceId = gozioPoi.defaultDestinationPlaceId ?: -1
    return GozioRepositoryImpl.IndoorPoiIntermediary(
        gozioPoi,
        gozioSharedRepository.getGozioPoiById(originalPlaceId)
    )
}
