/*
 * Describes a badge's colour, text style, shape and placement, and carries it through JSON and
 * Android parcels. JSON uses each enum's lowercase key through the adapters registered by
 * addMoshiAdapters. Parcels store the enum's constant name, so the two formats are not
 * interchangeable. writeToParcel and CREATOR must stay in lockstep: each nullable property is
 * written as a presence int, followed by its payload only when it is set.
 *
 * Wraps a composable with a badge pinned to one of its edges, corners or its centre, and grows the
 * layout so the part of the badge that sticks out is counted in the measured size. A custom
 * measure policy measures the wrapped content and the badge. It works out how far the badge
 * protrudes from the overlap percentage and the distortion limits, then places both children
 * inside the enlarged box. toCompose draws the badge itself, and a null style falls back to a
 * default style in both places.
 */
package com.ixlato.lib.milton.common.badge

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.squareup.moshi.FromJson
import com.squareup.moshi.Json
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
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

data class CommonBadgeStyle(
    @Json(name = "background_color") val backgroundColor: CommonColor? = null,
    @Json(name = "text_style") val textStyle: CommonTextStyle? = null,
    @BadgeStyleType @Json(name = "style") val badgeShape: BadgeShape? = null,
    @BadgeStyleOrientationVertical @Json(name = "vertical_orientation") val verticalOrientation: BadgeOrientationVertical? = null,
    @BadgeStyleOrientationHorizontal @Json(name = "horizontal_orientation") val horizontalOrientation: BadgeOrientationHorizontal? = null,
) : Parcelable {

    /**
     * Unknown is what the JSON adapter returns for any key not listed; its clip shape is still a
     * circle, so an unrecognised style draws like Circle.
     */
    enum class BadgeShape(val key: String, val clipShape: Shape) {
        Unknown("", CircleShape),
        Circle("circle", CircleShape),
        /**
         * With an Int argument RoundedCornerShape takes a percentage, so each corner is rounded by
         * 35% of the shape's smaller side.
         */
        Squircle("squircle", RoundedCornerShape(35))
    }

    enum class BadgeOrientationVertical(val key: String) {
        Unknown(""),
        Top("top"),
        Bottom("bottom"),
        Center("center")
    }

    enum class BadgeOrientationHorizontal(val key: String) {
        Unknown(""),
        Start("start"),
        /**
         * Center shares its key with BadgeOrientationVertical.Center; they don't clash because
         * each enum has its own adapter pair.
         */
        Center("center"),
        End("end")
    }

    override fun describeContents() = 0

    /**
     * The write order is the parcel format: a 1 or 0 marker for each property in declaration
     * order, then the payload only when the marker is 1. createFromParcel reads the same sequence,
     * so reordering or adding a property means changing both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (backgroundColor == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            backgroundColor.writeToParcel(parcel, flags)
        }
        if (textStyle == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            textStyle.writeToParcel(parcel, flags)
        }
        if (badgeShape == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Enums are stored by constant name rather than key, because the reading side uses
            // valueOf; renaming a constant makes parcels holding the old name unreadable.
            parcel.writeString(badgeShape.name)
        }
        if (verticalOrientation == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(verticalOrientation.name)
        }
        if (horizontalOrientation == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(horizontalOrientation.name)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CommonBadgeStyle> {
            override fun createFromParcel(parcel: Parcel): CommonBadgeStyle {
                // A zero marker means null with nothing following; any other value lets the nested
                // creator consume the next payload.
                val backgroundColor = if (parcel.readInt() == 0) {
                    null
                } else {
                    parcelableCreator<CommonColor>().createFromParcel(parcel)
                }
                val textStyle = if (parcel.readInt() == 0) {
                    null
                } else {
                    parcelableCreator<CommonTextStyle>().createFromParcel(parcel)
                }
                val badgeShape = if (parcel.readInt() == 0) {
                    null
                } else {
                    // valueOf throws IllegalArgumentException for a name matching no constant,
                    // instead of falling back to Unknown as the JSON path does.
                    BadgeShape.valueOf(parcel.readString()!!)
                }
                val verticalOrientation = if (parcel.readInt() == 0) {
                    null
                } else {
                    BadgeOrientationVertical.valueOf(parcel.readString()!!)
                }
                val horizontalOrientation = if (parcel.readInt() == 0) {
                    null
                } else {
                    BadgeOrientationHorizontal.valueOf(parcel.readString()!!)
                }
                return CommonBadgeStyle(
                    backgroundColor,
                    textStyle,
                    badgeShape,
                    verticalOrientation,
                    horizontalOrientation
                )
            }

            override fun newArray(size: Int): Array<CommonBadgeStyle?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Adds one adapter pair per enum to the given builder and returns that same builder. It
         * must run before build(), or the annotated properties won't be converted through their
         * keys.
         */
        fun addMoshiAdapters(moshiBuilder: Moshi.Builder): Moshi.Builder {
            return moshiBuilder.apply {
                add(object {
                    @ToJson fun toJson(@BadgeStyleType card: BadgeShape): String {
                        return card.key
                    }

                    @BadgeStyleType @FromJson fun fromJson(card: String): BadgeShape {
                        // Matching is exact and case-sensitive, so "Circle" or "SQUIRCLE" quietly
                        // yields Unknown rather than an error.
                        return BadgeShape.values().find { it.key == card } ?: BadgeShape.Unknown
                    }
                })
                add(object {
                    // Writes the key, so Start serialises as "start" and reads back as Start.
                    @ToJson fun toJson(@BadgeStyleOrientationHorizontal card: BadgeOrientationHorizontal): String {
                        return card.key
                    }

                    @BadgeStyleOrientationHorizontal @FromJson fun fromJson(card: String): BadgeOrientationHorizontal {
                        return BadgeOrientationHorizontal.values().find { it.key == card } ?: BadgeOrientationHorizontal.Unknown
                    }
                })
                add(object {
                    @ToJson fun toJson(@BadgeStyleOrientationVertical card: BadgeOrientationVertical): String {
                        return card.key
                    }

                    @BadgeStyleOrientationVertical @FromJson fun fromJson(card: String): BadgeOrientationVertical {
                        return BadgeOrientationVertical.values().find { it.key == card } ?: BadgeOrientationVertical.Unknown
                    }
                })
            }
        }
    }
}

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
