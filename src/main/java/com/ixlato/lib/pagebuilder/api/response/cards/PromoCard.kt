/*
 * Describes a promotion card that Moshi builds from page-builder JSON and that draws itself in
 * Compose from top to bottom: an optional top section, then a styled card holding an optional
 * image and an optional text, content and button body, then an optional bottom section. Clicks
 * from the sections and the button go to the caller's childOnClick with this card as the source
 * and no tracker event. The card also moves between components as a Parcelable. writeToParcel and
 * CREATOR must read and write the fields in the same order.
 */
package com.ixlato.lib.pagebuilder.api.response.cards

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.aspectRatioFromString
import com.ixlato.lib.milton.parseAlignmentWithFallback
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.theme.CardStyle
import com.ixlato.lib.milton.common.theme.CommonBackground
import com.ixlato.lib.milton.common.theme.toComposable
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.commonPadding
import com.ixlato.lib.milton.common.theme.toHorizontal
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.mvvm.Mvvm
import com.squareup.moshi.Json

/**
 * Widget used to display a promotion card, laid out from the top section down to the bottom section.
 */
data class PromoCard (
    @Json(name = "id") override val id: String? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "background") val background: CommonBackground? = null,
    @Json(name = "padding") val padding: CommonPadding? = null,
    @Json(name = "top_section") val topSection: CardTopSection? = null,
    @Json(name = "bottom_section") val bottomSection: CardBottomSection? = null,
    @Json(name = "ratio") val ratio: String? = null,
    @Json(name = "card") val card: CardStyle? = null,
    @Json(name = "image") val image: CommonImage? = null,
    @Json(name = "alignment") private val _alignment: String? = null,
    @Json(name = "text") val text: CommonText? = null,
    @Json(name = "content") val content: CommonText? = null,
    @Json(name = "button") val button: CommonButton? = null,
    @Json(name = "visibility_mode") private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue
): PageProperty, Parcelable {

    /**
     * Parsed once, when the object is built, from the raw string. If the JSON leaves the field
     * out, the raw value defaults to the apiValue of PageVisibilityMode.DEFAULT.
     */
    override val visibilityMode: PageVisibilityMode = PageVisibilityMode.parseVisibilityMode(_visibilityMode)

    /**
     * Delegates to parseAlignmentWithFallback with Alignment.Center as the fallback. Only the body
     * column uses this value, through toHorizontal; every other column aligns to the start.
     */
    val alignment by parseAlignmentWithFallback(_alignment, Alignment.Center)

    /**
     * The card has no action of its own. All actions come from its children through childOnClick.
     */
    override val commonAction: CommonAction?
        get() = null

    /**
     * Only this card is reported for visibility checks; its sections and nested elements are not
     * added.
     */
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> = listOf(this)

    @Composable
    override fun toCompose(
        modifier: Modifier,
        onFlow: (Mvvm.Flow) -> Unit,
        childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit
    ) {
        // The background wraps the whole card, and the padding is applied inside it by the column
        // below, so the background also covers the padded area.
        background.toComposable(
            modifier = modifier
        ) {
            Column(
                modifier = Modifier.commonPadding(padding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The top section fills the width. Its click handler forwards the action with this
                // card as the source and a null tracker event.
                topSection?.let { section -> section.toCompose(Modifier.fillMaxWidth(), { onClick -> childOnClick(onClick, this@PromoCard, null ) }) }
                // The card style frames only the middle part (image and body); the top and bottom
                // sections stay outside it.
                card.toCompose(
                    modifier = Modifier.fillMaxWidth(),
                    content = {
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // The image's shape comes from the ratio string, and cropping fills
                            // that shape without distortion.
                            image?.let {
                                it.toCompose(
                                    modifier = Modifier.aspectRatioFromString(ratio),
                                    contentScale = ContentScale.Crop
                                )
                            }
                            // Only display content body if text, content, or button is delivered
                            if (text != null || content != null || button != null) {
                                // Padding and spacing between items both use CommonSize.default,
                                // so text, content and button are spaced evenly.
                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(CommonSize.default),
                                    verticalArrangement = Arrangement.spacedBy(CommonSize.default),
                                    horizontalAlignment = alignment.toHorizontal
                                ) {
                                    text?.let { it.toCompose() }
                                    content?.let { it.toCompose() }
                                    // The top padding depends on what comes before the button. If
                                    // there is a button only, it gets CommonSize.default on top.
                                    // If there is text, content or both before it, it gets
                                    // CommonSize.large. The bottom is always CommonSize.default.
                                    // The first argument of onAction is ignored.
                                    button?.let { button ->
                                        button.toCompose(
                                            // Tighten deliver padding if there is no preceding text/content
                                            modifier = Modifier.padding(
                                                top = if (text == null && content == null) CommonSize.default else CommonSize.large,
                                                bottom = CommonSize.default
                                            ),
                                            onClick = { _, action -> childOnClick(action, this@PromoCard, null) }
                                        )
                                    }
                                }
                            }
                        }
                    }
                )
                // The bottom section wraps its clicks the same way as the top section, and its
                // width modifier is built from a fresh Modifier, like the top section's.
                bottomSection?.let { section -> section.toCompose(Modifier.fillMaxWidth(), { onClick -> childOnClick(onClick, this@PromoCard, null) }) }
            }
        }
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int = 0

    /**
     * Every write here has a matching read in CREATOR at the same position. Adding, removing or
     * reordering a field on one side breaks reading for all fields after it.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with (out) {
            writeString(id)
            writeString(type)
            writeParcelable(background, flags)
            writeParcelable(padding, flags)
            // The sections are not written with writeParcelable. Each one gets an int flag (0
            // means absent, 1 means present) followed by its own fields. The reader checks the
            // flag before calling the section's CREATOR directly.
            if (topSection == null) {
                writeInt(0)
            } else {
                writeInt(1)
                topSection.writeToParcel(out, flags)
            }
            if (bottomSection == null) {
                writeInt(0)
            } else {
                writeInt(1)
                bottomSection.writeToParcel(out, flags)
            }
            writeString(ratio)
            writeParcelable(card, flags)
            writeParcelable(image, flags)
            // The raw strings are stored, not the parsed values. When the object is read back,
            // alignment and visibilityMode are parsed again from these strings.
            writeString(_alignment)
            writeParcelable(text, flags)
            writeParcelable(content, flags)
            writeParcelable(button, flags)
            writeString(_visibilityMode)
        }
    }

    companion object {

        /**
         * The type key for this card. Nothing in this class compares the type field with it.
         */
        const val TYPE = "promo_card"

        @JvmField
        val CREATOR: Parcelable.Creator<PromoCard> = object : Parcelable.Creator<PromoCard> {
            // Reads the fields in exactly the order writeToParcel wrote them. Nested parcelables
            // are loaded with PromoCard's class loader.
            override fun createFromParcel(parcel: Parcel) = PromoCard(
                id = parcel.readString(),
                type = parcel.readString(),
                background = parcel.readParcelable(PromoCard::class.java.classLoader),
                padding = parcel.readParcelable(PromoCard::class.java.classLoader),
                topSection = if (parcel.readInt() == 0) {
                    // A flag of 0 means the writer found no top section, so no section fields
                    // follow.
                    null
                } else {
                    parcelableCreator<CardTopSection>().createFromParcel(parcel)
                },
                bottomSection = if (parcel.readInt() == 0) {
                    // The same flag check is used for the bottom section.
                    null
                } else {
                    parcelableCreator<CardBottomSection>().createFromParcel(parcel)
                },
                ratio = parcel.readString(),
                card = parcel.readParcelable(PromoCard::class.java.classLoader),
                image = parcel.readParcelable(PromoCard::class.java.classLoader),
                _alignment = parcel.readString(),
                text = parcel.readParcelable(PromoCard::class.java.classLoader),
                content = parcel.readParcelable(PromoCard::class.java.classLoader),
                button = parcel.readParcelable(PromoCard::class.java.classLoader),
                _visibilityMode = parcel.readString()
            )

            // Returns an array of the requested size with every element null.
            override fun newArray(size: Int) = arrayOfNulls<PromoCard?>(size)
        }
    }
}
