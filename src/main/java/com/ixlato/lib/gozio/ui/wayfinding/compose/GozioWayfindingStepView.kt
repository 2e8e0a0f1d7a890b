/*
 * Renders one wayfinding step as a row holding an optional icon and optional text over an optional
 * background colour. The LazyListScope extension pulls colour, icon and title from the step model
 * and passes them to the row composable as one lazy item.
 */
package com.ixlato.lib.gozio.ui.wayfinding.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlato.lib.gozio.ui.wayfinding.model.GozioWayfindingStep
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.toCompose

fun LazyListScope.gozioWayfindingStepItem(
    gozioWayfindingStep: GozioWayfindingStep,
    showDivider: Boolean = true
) {
    item {
        GozioWayfindingStepView(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = CommonSize.large, vertical = CommonSize.default),
            color = gozioWayfindingStep.backgroundColor,
            image = gozioWayfindingStep.icon,
            text = gozioWayfindingStep.title
        )
        // The divider sits inside the same lazy item as its row, so it scrolls and recycles with
        // it; passing false leaves a step without a trailing line.
        if (showDivider) Divider()
    }
}

@Composable
fun GozioWayfindingStepView(modifier: Modifier, color: CommonColor?, image: CommonImage?, text: CommonText?) {
    Row(
        modifier = modifier.backgroundFromCommonColor(color),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Padding follows the fixed size, so it insets the image inside the 56 dp box rather than
        // enlarging it; a null image emits nothing and leaves no gap.
        image?.toCompose(
            modifier = Modifier.size(GozioWayfindingStepDefaults.iconSize).padding(CommonSize.large)
        )
        // A weight of 1f gives the text all the width left after the icon.
        text?.toCompose(modifier = Modifier.weight(1f))
    }
}
