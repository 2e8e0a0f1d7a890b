/*
 * Draws a display-only toggle whose appearance follows the checked value passed in; it takes no
 * input of its own. A 48×28 dp rounded track animates its background from transparent to the
 * theme's positive color. A white dot slides from the left edge to the right edge. While checked,
 * a white checkmark fills the space on the left that the dot has left.
 */
package com.brivitra.patientengagement.core.compose

import android.content.Context
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.IPETheme

@Composable
fun MyChartToggleSwitch(
    context: Context,
    checked: Boolean,
    theme: IPETheme
) {
    val switchWidth = 48.dp

    val verticalPadding = 4.dp
    val switchHeight = 28.dp
    // 48/2 − 2×4 = 16 dp.
    val dotMargins = switchWidth.div(2) - (2 * verticalPadding)
    // 16 + 4 = 20 dp dot diameter.
    val dotSize = dotMargins + verticalPadding
    // 16 + 8 = 24 dp, so a checked dot spans 24 to 44 dp, leaving the same 4 dp right margin as
    // the unchecked left margin.
    val offset = dotMargins + (2 * verticalPadding)

    // Animates the raw dp value between 4 and 24; it is converted back to dp in the offset
    // modifier.
    val dotOffset by animateFloatAsState(
        targetValue = if (checked) offset.value else verticalPadding.value,
        label = "dotOffset"
    )

    val background by animateColorAsState(
        targetValue = if (checked) Color(theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_SEMANTIC_COLOR)) else Color.Transparent,
        label = "backgroundColor"
    )

    Box(
        modifier = Modifier
            .size(width = switchWidth, height = switchHeight)
            .background(
                color = background,
                shape = RoundedCornerShape(16.dp)
            ),
        contentAlignment = Alignment.CenterStart
    ) {
        // The Row is the size of the track, so the dot stays vertically centered while the offset
        // moves it horizontally.
        Row(
            modifier = Modifier
                .offset(x = dotOffset.dp)
                .size(width = switchWidth, height = switchHeight),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The circle-clipped white Spacer is the dot itself.
            Spacer(
                modifier = Modifier
                    .clip(CircleShape)
                    .background(color = Color.White, shape = CircleShape)
                    .size(dotSize)
            )
        }
        // Unlike the dot and the color, the checkmark appears and disappears without animation,
        // placed 4 dp from the left at the dot's size.
        if (checked) {
            Row(
                modifier = Modifier
                    .offset(x = verticalPadding)
                    .size(width = switchWidth, height = switchHeight),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.wp_checkmark),
                    contentDescription = null,
                    modifier = Modifier.size(dotSize),
                    colorFilter = ColorFilter.tint(Color.White)
                )
            }
        }
    }
}
