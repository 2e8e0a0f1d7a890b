/*
 * Wraps a composable with a badge pinned to one of its edges, corners or its centre, and grows the
 * layout so the part of the badge that sticks out is counted in the measured size. A custom
 * measure policy measures the wrapped content and the badge. It works out how far the badge
 * protrudes from the overlap percentage and the distortion limits, then places both children
 * inside the enlarged box. toCompose draws the badge itself, and a null style falls back to a
 * default style in both places.
 */
package com.ixlato.lib.milton.common.badge

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.toStyle

/**
 * Default badge side length, used both by toCompose and by the wrapper.
 */
private val defaultBadgeSize = 24.dp
/**
 * End badges default to no overlap, so they sit fully beside the content; every other horizontal
 * orientation defaults to half the badge overlapping it.
 */
private fun CommonBadgeStyle.getDefaultOverlayPercent() =
    if (horizontalOrientation == CommonBadgeStyle.BadgeOrientationHorizontal.End) 0 else 50

/**
 * Lays out otherContent with the badge drawn over it, using fallback when the receiver is null.
 * The policy takes measurables[0] as the content and measurables[1] as the badge, so otherContent
 * must emit exactly one layout child. A distortion limit caps the protrusion as a fraction of the
 * content's width or height, and null caps it at the full size.
 */
@Composable
fun CommonBadgeStyle?.toComposableWithContent(
    modifier: Modifier = Modifier,
    badgeText: String,
    badgeSize: Dp = defaultBadgeSize,
    fallback: CommonBadgeStyle = BadgeDefaults.fallbackBadgeStyle,
    badgeOverlayPercent: Int = (this ?: fallback).getDefaultOverlayPercent(), // percentage value, 0-100
    heightDistortionLimit: Float? = null,
    widthDistortionLimit: Float? = null,
    otherContent: @Composable () -> Unit,
) {
    // Keyed on every value the policy reads, so a new policy is built when the style, fallback,
    // overlap or limits change; badgeText and badgeSize only affect the badge child and need no
    // key.
    val styleMeasurePolicy = remember(this, fallback, badgeOverlayPercent, widthDistortionLimit, heightDistortionLimit) {
        object:MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints
            ): MeasureResult {
                // Resolved on every measure pass from the same receiver and fallback that the
                // remember keys track.
                val badgeToUse = this@toComposableWithContent ?: fallback

                //now, measure the two elements and build the minimal shell layout around them.
                //we do not include the badge itself in the shell's measurements (the constraints passed
                //  to us by our parent do not restrict our parent to allot space for our badge), instead
                //  just wanting where to place it
                //we do include offsets in our measurements, including *all* of the offset, because our
                //  parent might try to place us at 0,0, but we really really want to support our various
                //  configurations as best of can be followed.  We'll place ourselves, our parent won't care.
                val measuredAreaComponent = measurables[0].measure(constraints)
                // The badge gets the parent's constraints as well; its size normally comes from
                // the fixed size modifier in toCompose.
                val measuredBadge = measurables[1].measure(constraints)

                //calculate some offsets

                //overlay as a fraction of the badge size
                val badgeOverlay = (badgeOverlayPercent / 100.toDouble())

                //First step is to calculate how much of our badge will poke over our original bounding box
                //The real math here is as follows: how much of the badge width will stick out past
                //  the original component, limited by the component width times the distortion limit?
                val minimumHeightOverBoundingBox = (measuredBadge.width * (1 - badgeOverlay)).toInt()
                // Horizontal protrusion: a 60px badge with 50 percent overlap gives a minimum of
                // 30px. Content 200px wide with no limit caps it at 200px, so 30px is kept, while
                // a limit of 0.1 would cap it at 20px.
                val maximumHeightOverBoundingBox = (measuredAreaComponent.width * (widthDistortionLimit ?: 1.0f))
                val resolvedHeightOverBoundingBox = minimumHeightOverBoundingBox
                                                    .coerceIn(0..maximumHeightOverBoundingBox.toInt())

                //then do the same calculations for height
                val minimumWidthOverBoundingBox = (measuredBadge.height * (1 - badgeOverlay)).toInt()
                // The same calculation for vertical protrusion, from the badge height and the
                // content height.
                val maximumWidthOverBoundingBox = (measuredAreaComponent.height * (heightDistortionLimit ?: 1.0f))
                val resolvedWidthOverBoundingBox = minimumWidthOverBoundingBox
                                                   .coerceIn(0..maximumWidthOverBoundingBox.toInt())

                //calculate the meta dimensions of the shell layout
                val widthOfLayout = measuredAreaComponent.width + (if (badgeToUse.horizontalOrientation == CommonBadgeStyle.BadgeOrientationHorizontal.Start ||
                                                                       badgeToUse.horizontalOrientation == CommonBadgeStyle.BadgeOrientationHorizontal.End) {
                                                                        // Only Start and End badges widen the layout, and
                                                                        // centred badges stay within the content's width;
                                                                        // 200px of content plus 30px gives a 230px layout.
                                                                        resolvedHeightOverBoundingBox
                                                                    } else {
                                                                        0
                                                                    })
                // Top and Bottom badges likewise add the vertical protrusion to the height.
                val heightOfLayout = measuredAreaComponent.height + (if (badgeToUse.verticalOrientation == CommonBadgeStyle.BadgeOrientationVertical.Top ||
                                                                         badgeToUse.verticalOrientation == CommonBadgeStyle.BadgeOrientationVertical.Bottom) {
                                                                         resolvedWidthOverBoundingBox
                                                                     } else {
                                                                         0
                                                                     })

                // A Start badge takes the left margin, so the content shifts right by the
                // protrusion; otherwise the content stays at x 0 and any margin lies on the right.
                val offsetOfAreaComponentX = if (badgeToUse.horizontalOrientation == CommonBadgeStyle.BadgeOrientationHorizontal.Start) {
                    resolvedHeightOverBoundingBox
                } else {
                    0
                }
                // A Top badge pushes the content down in the same way.
                val offsetOfAreaComponentY = if (badgeToUse.verticalOrientation == CommonBadgeStyle.BadgeOrientationVertical.Top) {
                    resolvedWidthOverBoundingBox
                } else {
                    0
                }

                // Now we know the size we need to be - so place ourselves and get out of the way!
                return layout(widthOfLayout, heightOfLayout) {
                    measuredAreaComponent.place(x = offsetOfAreaComponentX, y = offsetOfAreaComponentY)
                    // zIndex 5 draws the badge above the content where they overlap. With End, a
                    // 230px layout places a 60px badge at x 170, so it covers the last 30px of the
                    // 200px content, the requested 50 percent.
                    measuredBadge.place(
                        position = badgeToUse.getOffsetPos(widthOfLayout = widthOfLayout,
                                                           heightOfLayout = heightOfLayout,
                                                           badgeWidth = measuredBadge.width,
                                                           badgeHeight = measuredBadge.height),
                        zIndex = 5f
                    )
                }
            }
        }
    }
    // The order of children here fixes the order of measurables the policy relies on: content
    // first, badge second.
    Layout(modifier = modifier,
           content = {
        otherContent()
        //and declare our badge
        (this ?: fallback).toCompose(badgeText = badgeText, badgeSize = badgeSize)
    },

    measurePolicy = styleMeasurePolicy
    )
}

/**
 * Aligns the badge to an edge or the centre of the enlarged layout, not of the content. Because
 * the layout already grew by the protrusion on the badge's side, edge placement leaves exactly the
 * overlap inside the content.
 */
private fun CommonBadgeStyle.getOffsetPos(widthOfLayout:Int,
                                          heightOfLayout:Int,
                                          badgeWidth: Int,
                                          badgeHeight: Int)
   = IntOffset(
           x  = when (horizontalOrientation) {
               CommonBadgeStyle.BadgeOrientationHorizontal.Start -> 0
               // Integer division, so with an odd leftover the extra pixel falls on the far side.
               CommonBadgeStyle.BadgeOrientationHorizontal.Center -> (widthOfLayout - badgeWidth) / 2
               else -> widthOfLayout - badgeWidth
           },
           y  = when (verticalOrientation) {
               // As with x, any orientation other than Top or Center, Bottom included, pins the
               // badge to the far edge.
               CommonBadgeStyle.BadgeOrientationVertical.Top -> 0
               CommonBadgeStyle.BadgeOrientationVertical.Center -> (heightOfLayout - badgeHeight) / 2
               else -> heightOfLayout - badgeHeight
           },
   )

/**
 * Draws the badge as a fixed-size box with the style's shape and background, its text centred in
 * both directions.
 */
@Composable
fun CommonBadgeStyle.toCompose(modifier: Modifier = Modifier,
                               badgeText: String,
                               badgeSize: Dp = defaultBadgeSize) {
       BoxWithConstraints {

           // Clip comes before background, so the background is cut to the badge shape; a null
           // shape clips to a plain rectangle.
           @Suppress("NAME_SHADOWING")
           val modifier = modifier
               .size(badgeSize)
               .clip(this@toCompose.badgeShape?.clipShape ?: RectangleShape)
               .backgroundFromCommonColor(backgroundColor)

           Row(
               modifier                = modifier,
               horizontalArrangement   = Arrangement.Center,
               verticalAlignment       = Alignment.CenterVertically,
           ) {
               // Uses this style's text style, then the fallback style's, and the ambient
               // LocalTextStyle when that chain yields null.
               Text(
                   text    = badgeText,
                   style   = (this@toCompose.textStyle
                               ?: BadgeDefaults.fallbackBadgeStyle.textStyle)?.toStyle() ?: LocalTextStyle.current,
               )
           }
       }

}
