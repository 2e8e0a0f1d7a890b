/*
 * Renders one home grid section as a Compose box, with an optional background color and cropped
 * image drawn behind a spannable grid of the section's items. Each item builds its own view from
 * its properties. Any action it reports goes to the caller's onClick along with the item. Missing
 * divider settings fall back to transparent color and zero size.
 */
package com.ixlato.lib.homescreen.ui.main.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.homescreen.model.HomeGridSection
import com.ixlato.lib.homescreen.model.HomeItem
import com.ixlato.lib.homescreen.model.isCard
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.SpannableGridView
import com.ixlato.lib.milton.common.theme.toCompose

/**
 * The caller's modifier is applied only to the outer box; the image and grid get fresh modifiers,
 * so the caller's sizing is not applied twice.
 */
@Composable
fun GridSectionView(modifier: Modifier, homeSection: HomeGridSection, onClick: (item: HomeItem, action: CommonAction, event: DhTracker.Event?) -> Unit) {
    val sectionBackground = homeSection.background?.color
    val sectionBackgroundImage = homeSection.background?.image
    // With no section color the box is transparent, so whatever lies behind the section shows
    // through.
    Box(
        modifier = modifier.background(sectionBackground?.getColorCompose() ?: Color.Transparent),
        contentAlignment = Alignment.TopStart
    ) {
        if (sectionBackgroundImage != null) {
            // matchParentSize fits the image to the box the grid has sized, so the image never
            // enlarges the section. Drawn first, it sits beneath the grid.
            sectionBackgroundImage.toCompose(modifier = Modifier.matchParentSize(), contentScale = ContentScale.Crop)
        }
        // The grid's transparent background keeps the section image visible. Card items get
        // CommonSize.default horizontal padding. An item whose properties are null leaves its cell
        // empty.
        SpannableGridView(modifier = Modifier.fillMaxWidth().background(Color.Transparent),
            dataList = homeSection.items,
            columns = homeSection.columns,
            rowSpanHeight = homeSection.spanHeight.dp,
            dividerColorVertical = homeSection.dividerVertical?.color?.getColorCompose() ?: Color.Transparent,
            dividerSizeVertical = homeSection.dividerVertical?.size?.dp ?: CommonSize.zero,
            dividerColorHorizontal = homeSection.dividerHorizontal?.color?.getColorCompose() ?: Color.Transparent,
            dividerSizeHorizontal = homeSection.dividerHorizontal?.size?.dp ?: CommonSize.zero,
            child = { item, itemModifier ->
                item.properties?.createView(modifier = if (item.isCard()) (itemModifier ?: Modifier).padding(horizontal = CommonSize.default) else (itemModifier ?: Modifier),
                    item = item) { action, event -> onClick(item, action, event)
                }
            })
    }
}
