/*
 * Wraps each inner list of link items as one HealthRiskGridRow sharing the given column count,
 * giving entries for a lazy list.
 */
package com.ixlato.lib.externalLinks.api.responses

import com.ixlato.lib.externalLinks.ui.main.HealthRiskGridRow
import com.ixlato.lib.milton.compose.CommonLazyItem

fun List<List<ExternalLinksListItem>>.toListOfCommonLazyItem(numOfColumns: Int): List<CommonLazyItem> {
    return map { healthRisk ->
        HealthRiskGridRow(
            horizontalColumnsList = healthRisk,
            numOfColumns = numOfColumns
        )
    }
}
