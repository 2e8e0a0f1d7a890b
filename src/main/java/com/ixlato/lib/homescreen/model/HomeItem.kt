/*
 * Parcelable home-screen tile parsed by Moshi, holding a grid span, an action and type-specific
 * properties. It exposes its span position through GridViewSpan.
 */
package com.ixlato.lib.homescreen.model

import android.os.Parcelable
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.homescreen.model.properties.HomeProperties
import com.ixlato.lib.milton.common.theme.CommonSpan
import com.ixlato.lib.milton.common.theme.GridViewSpan
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * @constructor Builds the object of class `HomeItem` to be displayed at the Home Page
 *
 * @property span The item's span at the Home Page
 * @property action The item's action at the Home Page
 * @property properties The properties of the specific item at the Home Page
 * @see CommonSpan
 * @see CommonAction
 * @see HomeProperties
 */
@Parcelize
class HomeItem(
    @Json(name = "span") val span: CommonSpan? = null,
    @Json(name = "action") val action: CommonAction? = null,
    @Json(name = "properties") val properties: HomeProperties? = null
) : GridViewSpan, Parcelable {

    /**
     * With no span, the item reports row 0.
     */
    override val row: Int
        get() = span?.row ?: 0

    /**
     * With no span, the item reports column 0, the same fallback as the row.
     */
    override val column: Int
        get() = span?.column ?: 0
}
