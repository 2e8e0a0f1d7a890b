/*
 * Models a page-builder section of icon cards (type icon_cards), read from JSON by Moshi and
 * parcelable: an optional top section, a horizontally scrolling row of fixed-size cards, each an
 * icon above a title, and an optional bottom section. Before the row is drawn, the cards pass the
 * PageBuilderProvider's unreachable-MyChart filter. A tap on a card or a section button reports its
 * action, with this section as the source and no tracker event, to childOnClick.
 */
package com.ixlato.lib.pagebuilder.api.response.cards

import android.os.Parcelable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.page.PageChildOnClick
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.theme.CardStyle
import com.ixlato.lib.milton.common.theme.CommonBackground
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.commonPadding
import com.ixlato.lib.milton.common.theme.toComposable
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.mvvm.Mvvm
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class IconCards(
    @Json(name = "id") override val id: String? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "padding") val padding: CommonPadding? = null,
    @Json(name = "background") val background: CommonBackground? = null,
    @Json(name = "top_section") val topSection: CardTopSection? = null,
    @Json(name = "bottom_section") val bottomSection: CardBottomSection? = null,
    @Json(name = "card_spacing") val cardSpacing: Int? = null,
    @Json(name = "card") val card: CardStyle? = null,
    @Json(name = "data") private val _data: List<DataObject>? = null,
    @Json(name = "visibility_mode") private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue
) : PageProperty {

    @IgnoredOnParcel
    override val visibilityMode: PageVisibilityMode = PageVisibilityMode.parseVisibilityMode(_visibilityMode)

    /**
     * A missing data array becomes an empty list, so the row draws no cards.
     */
    @IgnoredOnParcel
    val data: List<DataObject> by lazy(LazyThreadSafetyMode.NONE) { _data ?: emptyList() }

    /**
     * The section itself has no action; taps are carried by each card's own commonAction.
     */
    override val commonAction: CommonAction?
        get() = null

    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> = listOf(this)

    @Composable
    override fun toCompose(
        modifier: Modifier,
        onFlow: (Mvvm.Flow) -> Unit,
        childOnClick: PageChildOnClick
    ) {
        // Reading the state runs the provider filter against the current cards.
        val filteredData = data.filteredChildrenState()
        val onClick: (CommonAction) -> Unit = { action -> childOnClick(action, this, null) }

        background.toComposable(modifier) {
            Column(
                modifier = Modifier.commonPadding(padding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                topSection?.toCompose(Modifier.fillMaxWidth(), onClick)
                LazyRow(
                    contentPadding = PaddingValues(CommonSize.default),
                    horizontalArrangement = Arrangement.spacedBy((cardSpacing ?: DEFAULT_CARD_SPACING).dp)
                ) {
                    items(filteredData.value) { dataObject ->
                        IconCardView(dataObject = dataObject, onClick = onClick)
                    }
                }
                bottomSection?.toCompose(Modifier.fillMaxWidth(), onClick)
            }
        }
    }

    /**
     * One fixed-size card: the icon takes two thirds of the height and the title one third; a
     * missing icon or title is left out. The whole card runs the card's action.
     */
    @Composable
    fun IconCardView(
        modifier: Modifier = Modifier,
        dataObject: DataObject,
        onClick: (CommonAction) -> Unit,
    ) {
        card.toCompose(modifier = modifier.size(width = cardWidth, height = cardHeight)) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .clickableAction(action = dataObject.commonAction, onClick = onClick),
                horizontalAlignment = Alignment.Start,
            ) {
                dataObject.icon?.toCompose(
                    modifier = Modifier
                        .padding(CommonSize.default)
                        .weight(2f)
                )
                dataObject.title?.toCompose(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = CommonSize.default)
                )
            }
        }
    }

    /**
     * One card's content.
     */
    @Parcelize
    data class DataObject(
        @Json(name = "icon") val icon: CommonImage? = null,
        @Json(name = "title") val title: CommonText? = null,
        @Json(name = "action") override val commonAction: CommonAction? = null,
    ) : Parcelable, ChildWithAction

    companion object {
        const val TYPE = "icon_cards"
        /**
         * Gap between cards, in dp, used when card_spacing is absent.
         */
        const val DEFAULT_CARD_SPACING = 8
        private val cardWidth: Dp = 115.dp
        private val cardHeight: Dp = 130.dp
    }
}
