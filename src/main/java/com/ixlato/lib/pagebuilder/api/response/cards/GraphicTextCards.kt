/*
 * Models a page-builder section, read from JSON by Moshi and parcelable, that renders a
 * horizontally scrolling row of fixed-size cards, each showing an optional image above optional
 * text. toCompose wraps the row in the section background and lays out one card per entry of data,
 * with gaps set by card_spacing or a default. Each card is drawn through the card style and
 * reports a tap as its entry's action, together with this section, to childOnClick with no tracker
 * event. Visibility comes from the raw visibility_mode string, parsed once when the object is
 * built.
 */
package com.ixlato.lib.pagebuilder.api.response.cards

import android.os.Parcelable
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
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
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toComposable
import com.ixlato.lib.mvvm.Mvvm
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class GraphicTextCards(
    @Json(name = "id") override val id: String? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "padding") val padding: CommonPadding? = null,
    @Json(name = "background") val background: CommonBackground? = null,
    @Json(name = "top_section") val topSection: CardTopSection? = null,
    @Json(name = "bottom_section") val bottomSection: CardBottomSection? = null,
    @Json(name = "card_spacing") val card_spacing: Int? = null,
    @Json(name = "card") val card: CardStyle? = null,
    @Json(name = "data") private val _data: List<DataObject>? = null,
    @Json(name = "visibility_mode") private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue
) : PageProperty {
    /**
     * This is a body property, so the constructor rebuilds it from _visibilityMode, including when
     * the object is unparcelled; it is never written to the parcel itself.
     */
    @IgnoredOnParcel
    override val visibilityMode: PageVisibilityMode = PageVisibilityMode.parseVisibilityMode(_visibilityMode)

    /**
     * A missing data array becomes an empty list, so the row renders no cards. NONE mode does no
     * locking, so two threads reading it at the same time may each compute it.
     */
    @IgnoredOnParcel
    val data: List<DataObject> by lazy(LazyThreadSafetyMode.NONE) { _data ?: emptyList() }

    /**
     * The section itself has no action; taps are carried by each entry's own commonAction.
     */
    override val commonAction: CommonAction?
        get() = null

    /**
     * Only this section takes part in visibility decisions, not its card entries.
     */
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> = listOf(this)

    @Composable
    override fun toCompose(
        modifier: Modifier,
        onFlow: (Mvvm.Flow) -> Unit,
        childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit
    ) {
        // The caller's modifier goes to the background, so all cards sit inside it.
        background.toComposable(
            modifier = modifier,
            content = {
                // Horizontally scrolling row of fixed-size cards
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy((card_spacing ?: DEFAULT_CARD_SPACING).dp)
                ) {
                    // Cards appear in the same order as the entries in data.
                    items(data) { dataObject ->
                        GraphicTextCardView(
                            dataObject = dataObject,
                            onClick = { action -> action?.let { childOnClick(it, this@GraphicTextCards, null) } }
                        )
                    }
                }
            }
        )
    }

    @Composable
    private fun GraphicTextCardView(
        modifier: Modifier = Modifier,
        dataObject: DataObject,
        onClick: (CommonAction?) -> Unit,
    ) {
        // Every card is 115 by 130 dp whatever its content; the column fills that box, so the
        // whole card is clickable.
        card.toCompose(
            modifier = modifier
                .size(
                    width = cardWidth,
                    height = cardHeight
                ),
            content = {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .clickable { onClick(dataObject.commonAction) }
                ) {
                    // In a Column, weighted children are measured last, so the text keeps its full
                    // height and the image gets whatever height is left.
                    dataObject.image?.toCompose(modifier = Modifier.weight(1f))
                    dataObject.text?.toCompose(modifier = Modifier.fillMaxWidth())
                }
            }
        )
    }

    /**
     * One card's content; when the image or text is null, that part is simply left out.
     */
    @Parcelize
    data class DataObject(
        @Json(name = "image") val image: CommonImage? = null,
        @Json(name = "text") val text: CommonText? = null,
        @Json(name = "text_background_color") val textBackgroundColor: CommonColor? = null,
        @Json(name = "action") override val commonAction: CommonAction? = null,
    ) : Parcelable, ChildWithAction

    companion object {
        const val TYPE = "graphic_text_cards"
        /**
         * Gap between cards, in dp, used when card_spacing is absent.
         */
        const val DEFAULT_CARD_SPACING = 8
        private val cardWidth: Dp = 115.dp
        private val cardHeight: Dp = 130.dp
    }
}
