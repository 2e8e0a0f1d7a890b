/*
 * Holds one icon-and-title card that a page layout describes in JSON, with the JSON keys set by
 * the Moshi annotations. The card can be passed through an Android Parcel and drawn with Compose.
 * writeToParcel writes the fields in a fixed order, and CREATOR reads them back in that same
 * order, so any change to one must be made to the other. The raw visibility string is what gets
 * stored and parcelled, and visibilityMode is parsed from it each time a card is built.
 */
package com.ixlato.lib.pagebuilder.api.response.primitive

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.theme.CardStyle
import com.ixlato.lib.milton.common.theme.CommonBackground
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.CommonRemoteSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.pagebuilder.components.ChildPropertyPrimitive
import com.ixlato.lib.pagebuilder.compose.PagePrimitiveIconCard
import com.squareup.moshi.Json

data class PrimitiveIconCard(
    @Json(name = "type") val type: String = TYPE,
    @Json(name = "icon") val icon: CommonImage? = null,
    @Json(name = "icon_size") val iconSize: CommonRemoteSize? = null,
    @Json(name = "card") val card: CardStyle? = null,
    @Json(name = "title") val title: CommonText? = null,
    @Json(name = "size") val size: CommonRemoteSize? = null,
    @Json(name = "icon_padding") override val padding: CommonPadding? = null,
    @Json(name = "background") override val background: CommonBackground? = null,
    @Json(name = "action") override val action: CommonAction? = null,
    @Json(name = "visibility_mode") private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue,
) : ChildPropertyPrimitive, Parcelable {
    companion object {
        /**
         * Default for the type field, so a card built with no arguments is tagged as this
         * primitive.
         */
        const val TYPE = "icon_card_text"
        @JvmField
        val CREATOR = object : Parcelable.Creator<PrimitiveIconCard> {
            override fun createFromParcel(source: Parcel): PrimitiveIconCard {
                // Arguments follow the order of writeToParcel. The type is read with a non-null
                // assertion because writeToParcel always writes the non-null type field first.
                return PrimitiveIconCard(
                    source.readString()!!,
                    source.readParcelable(PrimitiveIconCard::class.java.classLoader),
                    source.readParcelable(PrimitiveIconCard::class.java.classLoader),
                    source.readParcelable(PrimitiveIconCard::class.java.classLoader),
                    source.readParcelable(PrimitiveIconCard::class.java.classLoader),
                    source.readParcelable(PrimitiveIconCard::class.java.classLoader),
                    source.readParcelable(PrimitiveIconCard::class.java.classLoader),
                    source.readParcelable(PrimitiveIconCard::class.java.classLoader),
                    source.readParcelable(PrimitiveIconCard::class.java.classLoader),
                    source.readString(),
                )
            }

            // Lets the platform build typed arrays when it unparcels a list of cards.
            override fun newArray(size: Int): Array<PrimitiveIconCard?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Always null, so no card of this kind carries an id.
     */
    override val id: String? = null
    /**
     * Parsed once at construction, so a card read back from a Parcel gets its mode from the
     * parcelled raw string.
     */
    override val visibilityMode = PageVisibilityMode.parseVisibilityMode(_visibilityMode)
    /**
     * The card is the only property whose state counts toward its own visibility.
     */
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> = listOf(this)
    override val commonAction: CommonAction?
        get() = action

    /**
     * Zero means no special objects, such as file descriptors, are written.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(type)
            writeParcelable(icon, flags)
            writeParcelable(iconSize, flags)
            writeParcelable(card, flags)
            writeParcelable(title, flags)
            writeParcelable(size, flags)
            writeParcelable(padding, flags)
            writeParcelable(background, flags)
            writeParcelable(action, flags)
            // The raw string is written rather than the parsed mode, so the round trip gives the
            // same value to parse.
            writeString(_visibilityMode)
        }
    }

    @Composable
    override fun toCompose(
        modifier: Modifier,
        onFlow: (Mvvm.Flow) -> Unit,
        childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit
    ) {
        // Rendering is handed to PagePrimitiveIconCard with this card, the modifier and the child
        // click callback.
        PagePrimitiveIconCard(this, modifier, childOnClick)
    }
}
