/*
 * Reacts to POI taps on the indoor map. A tap is dropped when it has no map key or an empty one,
 * or when that key matches no visible label in the POIs of the state captured at construction.
 * Otherwise the selection goes to the view model and an event is posted to close the bottom sheet.
 * Because the state is fixed at construction, a listener only sees the POIs it was built with.
 */
package com.ixlato.lib.gozio.ui.main

import com.ixlato.lib.gozio.rxbus.GozioMainCloseBottomSheetEvent
import com.ixlato.lib.gozio.ui.indoor.IndoorMapListenerBase
import com.ixlato.lib.gozio.ui.toLabelWithMapKey
import com.ixlato.lib.rx2.bus.Rx2Bus
import com.goziohealth.map.GZMLabelInfo

class PoiSelectionListener(
    private val currentState: GozioMainViewModel.State,
    private val viewModel: GozioMainViewModel,
    mapKeyLabelLookup: (Int, Int, Int, String?) -> GZMLabelInfo?
) : IndoorMapListenerBase(
    labelHandler = mapKeyLabelLookup
) {
    override fun onPOISelected(siteId: Int, buildingId: Int, floorId: Int, labelX: Float, labelY: Float, mapKey: String?) {
        // Make sure we have a mapKey
        mapKey?.takeIf { it.isNotEmpty() }
            // Attempt to find a visible label with that mapKey
            ?.let { key ->
                currentState.indoorData?.mapPois?.toLabelWithMapKey(key)
            }
            ?.takeIf { info -> info.visible }
            ?.also {
                // siteId is passed on as toSiteId. mapKey is already known to be non-empty at this
                // point, so orEmpty never replaces it.
                viewModel.onInternalMapSelection(
                    toSiteId = siteId,
                    toBuildingId = buildingId,
                    toFloorId = floorId,
                    mapKey = mapKey.orEmpty(),
                    mapPoiLabel = it.longName
                )

                Rx2Bus.getInstance().post(GozioMainCloseBottomSheetEvent)
            }
    }
}
