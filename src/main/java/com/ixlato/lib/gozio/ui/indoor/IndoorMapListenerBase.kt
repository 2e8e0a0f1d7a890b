/*
 * Gives indoor map screens a listener they can subclass, overriding only the map, navigation and
 * touch events they react to. Label lookups are the one callback with behaviour, and they go to
 * the function passed in at construction.
 *
 * Supplies label-provider lambdas with the four-argument shape (areaType, buildingId, areaId,
 * mapKey) returning GZMLabelInfo: one always returns EMPTY_GOZIO_LABEL, the other adapts a
 * mapKey-only function.
 */
package com.ixlato.lib.gozio.ui.indoor

import com.goziohealth.map.GZMLabelInfo
import com.goziohealth.map.GZMMapViewNative
import com.goziohealth.map.GZMNavStepInfo
import com.ixlato.lib.gozio.ui.EMPTY_GOZIO_LABEL

/**
 * Base Gozio map listener with no-op callbacks; label info is supplied by [labelHandler].
 */
open class IndoorMapListenerBase(
    private val labelHandler: (
        siteId: Int,
        buildingId: Int,
        floorId: Int,
        key: String?
    ) -> GZMLabelInfo?
) : GZMMapViewNative.MapViewListener {
    override fun onMapLoaded(siteId: Int, buildingId: Int, floorId: Int, mapHandle: Long, isPrimaryMapView: Boolean) {

    }

    override fun onFocusChange(siteId: Int, buildingId: Int, floorId: Int, followUserSelected: Boolean) {

    }

    /**
     * All four arguments go to the handler unchanged. A null result from the handler is returned
     * as is, meaning no label info for that key.
     */
    override fun getLabelInfo(
        siteId: Int,
        buildingId: Int,
        floorId: Int,
        mapKey: String?
    ): GZMLabelInfo? {
        return labelHandler(siteId, buildingId, floorId, mapKey)
    }

    override fun onPOISelected(siteId: Int, buildingId: Int, floorId: Int, x: Float, y: Float, mapKey: String?) {

    }

    /**
     * This method is declared here rather than overridden from the listener interface, so it runs
     * only when other code calls it directly.
     */
    open fun onParkingMarkerSelected(siteId: Int, buildingId: Int, floorId: Int, x: Float, y: Float) {

    }

    override fun onInit(success: Boolean) {

    }

    override fun onNavEvent(navEvent: Int, dataInt: Int, dataString: String?) {

    }

    override fun onNavStep(stepInfo: GZMNavStepInfo?) {

    }

    override fun onNavNextStep(stepInfo: GZMNavStepInfo?) {

    }

    override fun onNavStepUpdate(
        index: Int,
        distToNextStep: Long,
        distToDest: Long,
        distToStep: Long
    ) {

    }

    override fun onMapMoved() {

    }

    override fun onSingleTapEvent(x: Float, y: Float) {

    }

    override fun onLongTapEvent(x: Float, y: Float) {

    }
}

/**
 * use this will filter out unwanted label from the Gozio LabelTranslator default one
 */
val PoiLabelHandlerNone: ((
    areaType: Int,
    buildingId: Int,
    areaId: Int,
    mapKey: String
) -> GZMLabelInfo)
    get() = { _, _, _, _ -> EMPTY_GOZIO_LABEL }

fun poiLabelsFromMapKey(labelFromMapKey: (mapKey: String) -> GZMLabelInfo):
        (
        areaType: Int,
        buildingId: Int,
        areaId: Int,
        mapKey: String?
) -> GZMLabelInfo?  {
    // Area type, building and area ids are ignored, so equal mapKeys always get equal labels; a
    // missing mapKey gets no label.
    return { _, _, _, mapKey -> mapKey?.let(labelFromMapKey) }
}
