/*
 * Convenience wrappers over WayfindingApiService that fill in the JSON filter strings for popular
 * nodes and for a building's languages.
 */
package com.ixlato.lib.wayfinding.api

import com.ixlato.lib.wayfinding.api.response.Building
import com.ixlato.lib.wayfinding.api.response.BuildingLanguage
import com.ixlato.lib.wayfinding.api.response.Node
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

@CheckReturnValue
internal fun WayfindingApiService.getFrequentsUiList(
    buildingId: Int
): Single<List<Node>> = this.getFrequentsInternal(
    filter = "{\"where\" : { \"buildingId\" : $buildingId, \"popular\" : true } }"
)


@CheckReturnValue
internal fun WayfindingApiService.getLanguages(
    buildingId: Int
): Single<List<String>> = getBuilding(
    buildingId = buildingId,
    filter = "{\"include\" : \"buildingMobileLanguages\"}"
)
    .map { building: Building ->
        buildList {
            building.mainLanguage?.let { add(it) }
            building.otherLanguages?.let {
                addAll(it.mapNotNull(BuildingLanguage::languageCode))
            }
        }
    }
