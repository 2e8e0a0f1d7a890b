/*
 * Holds the JSON fields of a specialty detail payload, mapped to keys by Moshi @Json names; every
 * field is nullable with a null default.
 */
package com.ixlato.lib.specialties.api.response

import com.ixlato.lib.milton.common.list.CommonListItem
import com.ixlato.lib.milton.common.theme.CommonColor
import com.squareup.moshi.Json

data class SpecialtiesDetailResponse(
    @Json(name = "id")
    val id: String? = null,
    @Json(name = "title")
    val title: String? = null,
    @Json(name = "background_color")
    val backgroundColor: CommonColor? = null,
    @Json(name = "items")
    val items: List<CommonListItem>? = null
)
