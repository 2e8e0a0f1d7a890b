/*
 * Renders one building row in a lazy floor list: a full-width tappable header, an inset divider,
 * then an animated section with the building's floors. The header's click handler gets a
 * remembered boolean state, and that same state decides whether the floors section is shown. Floor
 * picks go out through selectedFloor with the floor and its building.
 */
package com.ixlato.lib.gozio.ui.floors

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.ixlato.lib.gozio.api.response.GozioStyle
import com.ixlato.lib.milton.common.theme.CommonSize

/**
 * List item for a building: a clickable header that expands or collapses
 * the building's floors below it.
 */
@Composable
internal fun LazyItemScope.FloorBuildingItem(
    building: MapBuilding,
    style: GozioStyle,
    selectedFloor: (MapBuilding.Floor, MapBuilding) -> Unit,
) {
    // Seeded from building.expanded only on first composition; recompositions keep the remembered
    // value instead of re-reading the building.
    val expanded = remember { mutableStateOf(building.expanded) }

    // toggleExpanded runs while composing, and the handler it returns becomes the click action.
    BuildingView(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = CommonSize.touchTarget)
            .clickable(onClick = toggleExpanded(building, expanded)),
        building = building,
        style = style
    )

    Divider(modifier = Modifier.padding(start = CommonSize.large))

    // Opening grows down from the top while fading in; closing shrinks toward the bottom while
    // fading out.
    AnimatedVisibility(
        visible = expanded.value,
        enter = expandVertically(expandFrom = Alignment.Top) + fadeIn(),
        exit = shrinkVertically(shrinkTowards = Alignment.Bottom) + fadeOut(),
        content = floorsContent(building, style, selectedFloor)
    )
}
