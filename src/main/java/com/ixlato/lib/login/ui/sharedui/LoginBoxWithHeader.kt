/*
 * Builds a login panel from an optional header image and a rounded column of caller-supplied
 * content, stacked in a Box aligned to top center. Box children draw in declaration order, so the
 * image sits beneath the column. The caller controls the column's outer and inner padding,
 * background color, horizontal alignment and vertical arrangement. The caller's modifier applies
 * only to the outer Box.
 */
package com.ixlato.lib.login.ui.sharedui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.commonPaddingWithDefault
import com.ixlato.lib.milton.common.theme.toCompose

@Composable
fun LoginBoxWithHeader(
    modifier: Modifier = Modifier,
    headerImage: CommonImage? = null,
    columnPadding: CommonPadding? = null,
    columnBackgroundColor: CommonColor? = null,
    contentPadding: CommonPadding? = null,
    columnHorizontalAlignment: Alignment.Horizontal = Alignment.Start,
    columnVerticalArrangment: Arrangement.Vertical = Arrangement.Top,
    columnContent: @Composable ColumnScope.() -> Unit
) = Box (
        modifier = modifier,
        contentAlignment = Alignment.TopCenter
    ) {
        // Header image spans the full width behind the top of the column
        headerImage?.let {
            // The image keeps its own contentScale. When headerImage is null nothing is drawn
            // here, and the column alone defines the box's size.
            it.toCompose(
                imageModifier = { Modifier.fillMaxWidth() },
                contentScale = it.contentScale
            )
        }

        // Modifier order matters here. columnPadding comes before clip, so it leaves space outside
        // the rounded background. contentPadding comes after the background, so it insets the
        // content inside it. Swapping these calls would move the background edge.
        Column(
            modifier = Modifier
                .commonPaddingWithDefault(columnPadding)
                .clip(RoundedCornerShape(CommonSize.default))
                .backgroundFromCommonColor(columnBackgroundColor)
                .commonPaddingWithDefault(contentPadding),
            verticalArrangement = columnVerticalArrangment,
            horizontalAlignment = columnHorizontalAlignment,
            content = columnContent
        )
    }
