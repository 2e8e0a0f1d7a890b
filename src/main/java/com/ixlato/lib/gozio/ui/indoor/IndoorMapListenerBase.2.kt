/*
 * Supplies label-provider lambdas with the four-argument shape (areaType, buildingId, areaId,
 * mapKey) returning GZMLabelInfo: one always returns EMPTY_GOZIO_LABEL, the other adapts a
 * mapKey-only function.
 */
package com.ixlato.lib.gozio.ui.indoor

import com.ixlato.lib.gozio.ui.EMPTY_GOZIO_LABEL
import com.goziohealth.map.GZMLabelInfo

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
