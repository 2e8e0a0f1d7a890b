/*
 * Renders a list item with an optional icon on the left and a column of optional title, content
 * and button on the right. The single composable reads every part from a ListItemButtonContent and
 * turns each non-null part into UI with toCompose. Button presses reach the caller only as the
 * CommonAction passed to onClick.
 */
package com.ixlato.lib.milton.common.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.commonPadding
import com.ixlato.lib.milton.common.theme.toCompose

@Composable
fun ListItemButtonContentView(
    modifier: Modifier,
    item: ListItemButtonContent,
    onClick: (CommonAction) -> Unit,
) {
    // The caller's modifier is extended here, so any sizing it sets applies to the whole item,
    // including the item's padding and background.
    Box(
        modifier = modifier
            .commonPadding(item.padding)
            .fillMaxWidth()
            .backgroundFromCommonColor(item.backgroundColor),
        contentAlignment = Alignment.TopStart)
    {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // With no icon the column is skipped entirely, so the text starts at the row's left
            // edge rather than after an empty gap.
            item.icon?.let {
                Column(
                    modifier = Modifier.padding(
                        start = CommonSize.zero,
                        end = CommonSize.default,
                        top = CommonSize.default,
                        bottom = CommonSize.default
                    ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    it.toCompose(Modifier
                        .size(CommonSize.icon)
                        .wrapContentHeight())
                }
            }
            // Inside the Row, fillMaxWidth lets this column take only the width left after the
            // icon column.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                item.title?.toCompose(modifier = Modifier.fillMaxWidth())
                item.content?.toCompose(modifier = Modifier.fillMaxWidth())
                // The gap above the button is there only when text sits above it: with a title or
                // content the top padding is CommonSize.large, and a lone button gets
                // CommonSize.zero.
                item.button?.toCompose(modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = if (item.title != null || item.content != null) {
                            CommonSize.large
                        } else {
                            CommonSize.zero
                        }
                    ),
                onClick = { _: CommonButton, action: CommonAction -> onClick(action) })
            }
        }
    }
}
