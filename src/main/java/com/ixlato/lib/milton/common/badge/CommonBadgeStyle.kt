/*
 * Describes a badge's colour, text style, shape and placement, and carries it through JSON and
 * Android parcels. JSON uses each enum's lowercase key through the adapters registered by
 * addMoshiAdapters. Parcels store the enum's constant name, so the two formats are not
 * interchangeable. writeToParcel and CREATOR must stay in lockstep: each nullable property is
 * written as a presence int, followed by its payload only when it is set.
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
