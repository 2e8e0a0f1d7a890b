/*
 * A predicate that is true when a POI list has no entries.
 */
package com.ixlato.lib.gozio.api

import com.ixlato.lib.shared.gozio.model.poi.GozioPoi

private object EmptyPoiListChecker: (List<GozioPoi>) -> Boolean {
    override fun invoke(it: List<GozioPoi>): Boolean {
        return it.isEmpty()
    }
}
