/*
 * Default values of the outdoor (street) map: the zoom level used when the style names none.
 */
package com.ixlato.lib.gozio.ui.outdoor

import com.ixlato.lib.gozio.api.response.GozioStyle

object OutdoorMapViewDefaults {
    /** Zoom level of the outdoor map when the style's defaults give none. */
    const val mapZoom: Int = GozioStyle.GozioDefaults.DEFAULT_ZOOM
}
