/*
 * Wraps composable content in a Material Surface whose shape, fill, border, elevation and shadow
 * tint come from a card style chosen by MyChartCardView.resolveCardStyle, with isAlternate picking
 * that style. Private ICardStyle extension properties turn the style's raw numbers into Compose
 * Color and Dp values.
 */
package com.brivitra.patientengagement.core.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.session.theme.styles.ICardStyle
import com.brivitra.patientengagement.core.ui.MyChartCardView

@Composable
fun MyChartCard(
    modifier: Modifier = Modifier,
    isAlternate: Boolean = false,
    content: @Composable () -> Unit
) {
    val style = MyChartCardView.resolveCardStyle(isAlternate)

    // One corner radius shapes both the shadow and the Surface, so the shadow outline follows the
    // card's rounded edges; the same elevation feeds both the shadow modifier and the Surface.
    Surface(
        modifier = modifier
            .shadow(
                elevation = style.cardElevation,
                shape = RoundedCornerShape(style.cardCornerRadius),
                ambientColor = style.cardShadowColor,
                spotColor = style.cardShadowColor
            ),
        shape = RoundedCornerShape(style.cardCornerRadius),
        color = style.cardBackgroundColor,
        border = style.cardBorder,
        elevation = style.cardElevation
    ) {
        content()
    }
}

// A 1dp border is drawn only when the style defines a border color
private val ICardStyle.cardBorder: BorderStroke?
    get() = borderColor?.let { BorderStroke(1.dp, Color(it)) }

/**
 * borderRadius is read directly as dp, so a value of 8 gives 8.dp corners.
 */
private val ICardStyle.cardCornerRadius: Dp
    get() = borderRadius.dp

private val ICardStyle.cardBackgroundColor: Color
    get() = Color(fillColor)

/**
 * Falls back to black when the style defines no drop shadow color.
 */
private val ICardStyle.cardShadowColor: Color
    get() = dropShadowColor?.let { Color(it) } ?: Color.Black

private val ICardStyle.cardElevation: Dp
    get() = dropShadowWidth.dp
