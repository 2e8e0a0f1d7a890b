/*
 * Combines a loaded indoor intermediary and an optional POI distance into the parameters for an
 * indoor place's detail view. The id, header and details come from the intermediary's original
 * place. The image comes from the POI given at construction. The navigation button targets the
 * constructor's place id. Every style lookup is null-safe, so a null style leaves the styled
 * fields null instead of failing.
 */
package com.ixlato.lib.gozio.api

import com.ixlato.lib.component.utils.DhOptional
import com.ixlato.lib.gozio.GozioActions
import com.ixlato.lib.gozio.api.response.GozioStyle
import com.ixlato.lib.gozio.ui.main.GozioMainDetailParams
import com.ixlato.lib.gozio.ui.main.getDetailParamDistanceInfo
import com.ixlato.lib.gozio.ui.toIndoorMapLabelString
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi
import com.ixlato.lib.shared.gozio.model.poi.detailImageUrl
import com.goziohealth.ips.GZMLocation
import com.goziohealth.map.GZMPoiDistance

internal class IndoorPoiDetailParamsMapper(
    private val gozioStyle: GozioStyle?,
    private val userLocation: GZMLocation?,
    private val gozioPlaceId: Int,
    private val gozioPoi: GozioPoi) :
    (GozioRepositoryImpl.IndoorPoiIntermediary, DhOptional<GZMPoiDistance>) -> GozioMainDetailParams {
    override fun invoke(
        indoorIntermediary: GozioRepositoryImpl.IndoorPoiIntermediary,
        gzmPoiDistanceOptional: DhOptional<GZMPoiDistance>
    ): GozioMainDetailParams {

        // The original place's id feeds both the params id and the detail action argument, and its
        // name labels the details.
        return GozioMainDetailParams(
            poiId = indoorIntermediary.originalPlace.id,
            header = indoorIntermediary.originalPlace.getHeader(
                gozioStyle?.sharedStyles?.searchItemHeaderStyle,
                indoorIntermediary.originalPlace.toIndoorMapLabelString()
            ),
            content = indoorIntermediary.originalPlace.getDetails(
                gozioStyle,
                "gozio_detail_action_tap_indoor",
                indoorIntermediary.originalPlace.id.toString(),
                indoorIntermediary.originalPlace.name),
            distanceInfo = userLocation?.run {
                // Distance info is built only when a user location exists; without one it stays
                // null, even if a distance was loaded.
                getDetailParamDistanceInfo(
                    gzmPoiDistanceOptional.item,
                    gozioStyle
                )
            },
            bottomButton = gozioStyle?.indoor?.bottomButton?.copy(
                action = GozioActions.GozioMainDetailNavigationClick(gozioPlaceId)
            ),
            sheetBackgroundColor = gozioStyle?.bottomSheetBackground,
            detailImageUrl = gozioPoi.detailImageUrl,
            timestamp = System.currentTimeMillis()
        )
    }
}
