/*
 * Moshi-mapped entry in the locations list whose type decides which display item it becomes; the
 * companion holds the accepted type values.
 */
package com.ixlato.lib.locations.api.responses

import com.ixlato.lib.common.action.CommonAction
import com.squareup.moshi.Json

data class MainLocation(
    @Json(name = "name") val name: String? = null,
    @Json(name = "id") val id: String? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "action") val action: CommonAction? = null
) {
    /**
     * toDisplayItem converts only these four type strings; any other value yields null.
     */
    companion object {
        const val CATEGORY = "category"
        const val LOCATION = "location"
        const val ACTION = "action"
        const val HEADER = "header"
    }
}
