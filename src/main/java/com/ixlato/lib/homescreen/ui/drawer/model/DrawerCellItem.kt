/*
 * Renders one drawer cell as a full-width, clickable, padded box that shows an optional title,
 * wrapped in a badge when a positive count is present. The class is parcelable through Parcelize,
 * and its composable passes the cell's action and the caller's onClick to clickableAction.
 */
package com.ixlato.lib.homescreen.ui.drawer.model

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.badge.CommonBadgeStyle
import com.ixlato.lib.milton.common.badge.toComposableWithContent
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.compose.CommonLazyItem
import kotlinx.parcelize.Parcelize

@Parcelize
data class DrawerCellItem(
    val title: CommonText?,
    val background: CommonColor?,
    val action: CommonAction?,
    val badgeStyle: CommonBadgeStyle?,
    val badgeCount: Int?,
) : CommonLazyItem {
    @Composable
    override fun createComposable(
        modifier: Modifier,
        onClick: (action: CommonAction) -> Unit) {
        // clickableAction comes before padding, so the padded area also takes the click.
        Box(modifier = modifier
            .fillMaxWidth()
            .clickableAction(action, onClick = onClick)
            .padding(CommonSize.large),
            contentAlignment = Alignment.TopStart)
        {
            // A null, zero or negative count shows the plain title with no badge; a count of 3
            // draws a badge labelled "3" around the title.
            if (badgeCount != null && badgeCount > 0) {
                badgeStyle.toComposableWithContent(
                    badgeText = badgeCount.toString(),
                    otherContent = { title?.toCompose() }
                )
            }else {
                title?.toCompose()
            }
        }
    }
}
