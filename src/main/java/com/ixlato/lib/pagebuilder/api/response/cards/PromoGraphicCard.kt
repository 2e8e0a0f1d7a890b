/*
 * Models a promotional graphic card that is read from JSON, carried across a Parcel and drawn in
 * Compose. `toCompose` wraps the content in the background and gives each section a click
 * forwarder that names this card as the source. The raw alignment and visibility strings are the
 * stored state. Their parsed forms are derived from those strings, so parceling only the strings
 * is enough to rebuild both.
 */
package com.ixlato.lib.pagebuilder.api.response.cards

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.theme.CardStyle
import com.ixlato.lib.milton.common.theme.CommonBackground
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.toComposable
import com.ixlato.lib.milton.parseAlignmentWithFallback
import com.ixlato.lib.mvvm.Mvvm
import com.squareup.moshi.Json

/**
 * Every field is nullable, so a card can be built with any subset of keys. The constructor default
 * for visibility is the DEFAULT mode's API value.
 */
data class PromoGraphicCard(
    @Json(name = "id") override val id: String? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "background") val background: CommonBackground? = null,
    @Json(name = "padding") val padding: CommonPadding? = null,
    @Json(name = "top_section") val topSection: CardTopSection? = null,
    @Json(name = "bottom_section") val bottomSection: CardBottomSection? = null,
    @Json(name = "ratio") val ratio: String? = null,
    @Json(name = "card") val card: CardStyle? = null,
    @Json(name = "image") val image: CommonImage? = null,
    @Json(name = "image_action") val imageAction: CommonAction? = null,
    @Json(name = "alignment") private val _alignment: String? = null,
    @Json(name = "text") val text: CommonText? = null,
    @Json(name = "content") val content: CommonText? = null,
    @Json(name = "text_background_color") val textBackgroundColor: CommonColor? = null,
    @Json(name = "visibility_mode") private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue
) : PageProperty, Parcelable {

    // Resolved lazily from the raw alignment value, centered when it can't be parsed
    val alignment: Alignment by parseAlignmentWithFallback(_alignment, Alignment.Center)

    /**
     * Parsed once at construction from the raw string. The parcel constructor rebuilds it from the
     * same string that `writeToParcel` writes last.
     */
    override val visibilityMode: PageVisibilityMode = PageVisibilityMode.parseVisibilityMode(_visibilityMode)

    /**
     * Always null because the card itself has no tap action. Taps reach the page only through the
     * top and bottom section forwarders.
     */
    override val commonAction: CommonAction?
        get() = null

    @Composable
    override fun toCompose(
        modifier: Modifier,
        onFlow: (Mvvm.Flow) -> Unit,
        childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit
    ) {
        // The background wraps the rendered content. Each section gets its own forwarder carrying
        // this card, so the page's handler knows which card the tap came from.
        background.toComposable(modifier) {
            PromoGraphicCardToComposeContent(
                modifier = Modifier,
                card = this@PromoGraphicCard,
                onTopSectionClick = PromoGraphicCardChildClick1(childOnClick, this@PromoGraphicCard),
                onBottomSectionClick = PromoGraphicCardChildClick2(childOnClick, this@PromoGraphicCard)
            )
        }
    }

    /**
     * Only the card's own visibility mode counts. Its sections, text and image are not consulted.
     */
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> = listOf(this)

    companion object {
        const val TYPE = "promo_graphic_card"

        // @JvmField exposes CREATOR as a static field, which is where Android's Parcelable
        // mechanism looks for it.
        @JvmField
        val CREATOR = object : Parcelable.Creator<PromoGraphicCard> {
            override fun createFromParcel(parcel: Parcel) = PromoGraphicCard(parcel)

            override fun newArray(size: Int) = arrayOfNulls<PromoGraphicCard>(size)
        }
    }

    /**
     * Reads fields in exactly the order `writeToParcel` writes them, so any added or reordered
     * field must change both. Each section is preceded by an int flag. For example, a card with
     * only a top section writes 1, then the top data, then 0.
     */
    private constructor(parcel: Parcel) : this(
        id = parcel.readString(),
        type = parcel.readString(),
        background = parcel.readParcelable(PromoGraphicCard::class.java.classLoader),
        padding = parcel.readParcelable(PromoGraphicCard::class.java.classLoader),
        topSection = if (parcel.readInt() == 0) null else parcelableCreator<CardTopSection>().createFromParcel(parcel),
        bottomSection = if (parcel.readInt() == 0) null else parcelableCreator<CardBottomSection>().createFromParcel(parcel),
        ratio = parcel.readString(),
        card = parcel.readParcelable(PromoGraphicCard::class.java.classLoader),
        image = parcel.readParcelable(PromoGraphicCard::class.java.classLoader),
        imageAction = parcel.readParcelable(PromoGraphicCard::class.java.classLoader),
        _alignment = parcel.readString(),
        text = parcel.readParcelable(PromoGraphicCard::class.java.classLoader),
        content = parcel.readParcelable(PromoGraphicCard::class.java.classLoader),
        textBackgroundColor = parcel.readParcelable(PromoGraphicCard::class.java.classLoader),
        _visibilityMode = parcel.readString()
    )

    /**
     * Zero means no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(type)
        parcel.writeParcelable(background, flags)
        parcel.writeParcelable(padding, flags)
        // The flag comes first so the reader knows whether section data follows. The section
        // writes itself directly, so the read side calls that section's CREATOR directly as well.
        if (topSection == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            topSection.writeToParcel(parcel, flags)
        }
        if (bottomSection == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            bottomSection.writeToParcel(parcel, flags)
        }
        parcel.writeString(ratio)
        parcel.writeParcelable(card, flags)
        parcel.writeParcelable(image, flags)
        parcel.writeParcelable(imageAction, flags)
        // The raw string is parceled rather than the parsed Alignment, which is derived again from
        // it after reading.
        parcel.writeString(_alignment)
        parcel.writeParcelable(text, flags)
        parcel.writeParcelable(content, flags)
        parcel.writeParcelable(textBackgroundColor, flags)
        // Written last to match the final read in the parcel constructor.
        parcel.writeString(_visibilityMode)
    }
}
