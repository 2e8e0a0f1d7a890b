/*
 * Function object that looks up a map key among the captured state's indoor POIs and returns its
 * label, or null.
 */
package com.ixlato.lib.gozio.ui.main

import com.ixlato.lib.gozio.ui.toLabelWithMapKey
import com.goziohealth.map.GZMLabelInfo

class MapKeyLabelLookup(private val currentState: GozioMainViewModel.State) : (String) -> GZMLabelInfo {
    override fun invoke(mapKey: String): GZMLabelInfo = currentState.indoorData?.mapPois.orEmpty().toLabelWithMapKey(mapKey)
}
