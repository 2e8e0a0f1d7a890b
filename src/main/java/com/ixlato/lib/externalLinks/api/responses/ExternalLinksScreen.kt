/*
 * Describes the external-links screen decoded from JSON: its background, title, header rows,
 * column count and link items. The class can be parcelled.
 */
package com.ixlato.lib.externalLinks.api.responses

import android.os.Parcelable
import com.ixlato.lib.externalLinks.ui.main.HealthRiskGridRow
import com.ixlato.lib.milton.common.list.CommonListItem
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class ExternalLinksScreen(
    @Json(name = "background_color") val backgroundColor: CommonColor? = null,
    @Json(name = "title") val title: String? = null,
    @Json(name = "header_items") private val _headerItems: List<CommonListItem>? = null,
    @Json(name = "columns") val columns: Int? = null,
    @Json(name = "items") val items: List<ExternalLinksListItem>? = null
) : Parcelable {

    @IgnoredOnParcel
    val headerItems: List<CommonListItem>? by lazy(mode = LazyThreadSafetyMode.NONE) {
        // Removes null elements from the decoded header list. Stays null when the key is absent,
        // and is rebuilt after unparcelling because it is not written to the parcel.
        _headerItems?.filterNotNull()
    }

}

/**
 * Wraps each inner list of link items as one HealthRiskGridRow sharing the given column count,
 * giving entries for a lazy list.
 */
fun List<List<ExternalLinksListItem>>.toListOfCommonLazyItem(numOfColumns: Int): List<CommonLazyItem> {
    return map { healthRisk ->
        HealthRiskGridRow(
            rowOfItems = healthRisk,
            numOfColumns = numOfColumns
        )
    }
}
