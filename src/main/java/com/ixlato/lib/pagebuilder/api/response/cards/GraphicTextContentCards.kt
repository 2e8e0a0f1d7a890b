/*
 * Renders a page-builder block from its JSON fields as a horizontally scrolling row of cards, with
 * an optional top section above and an optional bottom section below. Card data goes from the raw
 * `_data` list into `originalData`, with every card marked not viewed. It is then filtered by the
 * provider (filteredChildrenState) and handed to `GraphicTextContentCardsViewModel`. The view model's
 * emitted state, not `originalData`, decides which cards are drawn and whether each is viewed.
 * Parceling is written by hand, so `writeToParcel` and the `Parcel` constructor must read and
 * write the fields in exactly the same order.
 */
package com.ixlato.lib.pagebuilder.api.response.cards

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.theme.CardStyle
import com.ixlato.lib.milton.common.theme.CommonBackground
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toHorizontal
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.commonPaddingWithDefault
import com.ixlato.lib.milton.common.theme.toComposable
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toPaddingValues
import com.ixlato.lib.milton.parseAlignmentWithFallback
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.pagebuilder.PageBuilderProvider
import com.squareup.moshi.Json
import com.ixlato.lib.component.di.getKoin
import org.koin.androidx.compose.koinViewModel

/**
 * Every field is nullable, so a block with none of them still builds. `_data` and
 * `_visibilityMode` stay private and are exposed only through derived properties.
 */
data class GraphicTextContentCards(
    @Json(name = "id") override val id: String? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "padding") val padding: CommonPadding? = null,
    @Json(name = "background") val background: CommonBackground? = null,
    @Json(name = "top_section") val topSection: CardTopSection? = null,
    @Json(name = "bottom_section") val bottomSection: CardBottomSection? = null,
    @Json(name = "card") val card: CardStyle? = null,
    @Json(name = "card_spacing") val cardSpacingInt: Int? = null,
    @Json(name = "data") private val _data: List<CardContent>? = null,
    @Json(name = "visibility_mode") private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue,
) : PageProperty, Parcelable {

    /**
     * Computed once, when the object is built. A later change to the source string has no effect
     * on it.
     */
    override val visibilityMode = PageVisibilityMode.parseVisibilityMode(_visibilityMode)

    /**
     * Always null, so the block has no action of its own. Clicks reach `childOnClick` only through
     * the top section, the bottom section or a card.
     */
    override val commonAction: CommonAction?
        get() = null

    /**
     * The list holds only this block, not its cards or sections.
     */
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> = listOf(this)

    /**
     * Built on first access without synchronisation. It wraps each card as `CardData(card,
     * false)`, and a missing `data` gives an empty list rather than null.
     */
    val originalData: List<CardData> by lazy(LazyThreadSafetyMode.NONE) {
        _data?.map { CardData(it, false) } ?: emptyList()
    }

    /**
     * For example, `card_spacing` of 12 gives 12.dp and a missing value gives 8.dp. A 0 stays
     * 0.dp, including after a parcel round trip, because presence is stored as a separate flag.
     */
    val cardSpacing: Dp = cardSpacingInt?.dp ?: DEFAULT_CARD_SPACING

    @Composable
    override fun toCompose(
        modifier: Modifier,
        onFlow: (Mvvm.Flow) -> Unit,
        childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit
    ) {
        // The view model comes from Koin, so it keeps the viewed state of the cards across
        // recompositions.
        val markReadViewModel = koinViewModel<GraphicTextContentCardsViewModel>()
        val provider = getKoin().get<PageBuilderProvider>()

        // The provider drops cards whose link the person cannot reach; the view model then marks
        // and sorts the visible subset by the stored clicks.
        val filteredState = originalData.filteredChildrenState(provider)

        // Keyed on the visible subset, so the view model is asked again whenever it changes.
        LaunchedEffect(filteredState.value) {
            markReadViewModel.getSortedData(filteredState.value)
        }

        // Draws nothing at all, including the background and sections, until the view model emits
        // its first non-null state.
        val viewState = markReadViewModel.stateObservable.subscribeAsState(initial = null).value ?: return
        background.toComposable(modifier) {
            Column {
                // Falls back to default padding through `commonPaddingWithDefault` when `padding`
                // is null.
                topSection?.toCompose(
                    modifier = Modifier
                        .fillMaxWidth()
                        .commonPaddingWithDefault(padding),
                    onClick = ChildClickHandler(childOnClick, this@GraphicTextContentCards)
                )
                // `IntrinsicSize.Min` combined with `fillMaxHeight` in `CardView` gives every card
                // in the row the height of the tallest one.
                Row(
                    modifier = Modifier
                        .horizontalScroll(rememberScrollState())
                        .height(IntrinsicSize.Min)
                        .padding(padding.toPaddingValues()),
                    horizontalArrangement = Arrangement.spacedBy(cardSpacing),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each click callback captures its own `CardData`, so the view model receives
                    // the exact card that was tapped.
                    viewState.cardData.forEach {
                        CardView(
                            content = it.cardContent,
                            isViewed = it.isViewed,
                            onClick = CardClickHandler(childOnClick, this@GraphicTextContentCards, markReadViewModel, it)
                        )
                    }
                }
                // Starts from a fresh `Modifier`, like the top section.
                bottomSection?.toCompose(
                    modifier = Modifier.fillMaxWidth(),
                    onClick = ChildClickHandler(childOnClick, this@GraphicTextContentCards)
                )
            }
        }
    }

    /**
     * Draws one card at a fixed width of 315dp, styled by `card`. Its height comes from the row's
     * intrinsic measurement.
     */
    @Composable
    private fun CardView(
        content: CardContent,
        isViewed: Boolean,
        onClick: (CommonAction) -> Unit
    ) {
        card.toCompose(
            modifier = Modifier
                .width(cardWidth)
                .fillMaxHeight()
        ) {
            cardContentView(
                content = content,
                isViewed = isViewed,
                onClick = onClick,
            )
        }
    }

    /**
     * One card's body: its image on top, then title and content text, aligned by the card's
     * alignment. A viewed card also shows the eye icon with the "viewed" label. A tap runs the
     * card's action.
     */
    @Composable
    private fun cardContentView(
        content: CardContent,
        isViewed: Boolean,
        onClick: (CommonAction) -> Unit,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .clickableAction(content.action, onClick = onClick),
            horizontalAlignment = content.alignment.toHorizontal,
        ) {
            content.image?.toCompose(modifier = Modifier.fillMaxWidth().weight(1f))
            Column(
                modifier = Modifier.fillMaxWidth().padding(CommonSize.default),
                verticalArrangement = Arrangement.spacedBy(CommonSize.small),
                horizontalAlignment = content.alignment.toHorizontal,
            ) {
                content.title?.toCompose()
                content.content?.toCompose()
                if (isViewed) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = Icons.Filled.Visibility,
                            contentDescription = null,
                            modifier = Modifier.size(visibilityIconSize),
                        )
                        Text(
                            text = VISIBILITY_TEXT_VALUE,
                            fontSize = visibilityTextFontSize,
                            modifier = Modifier.padding(start = CommonSize.micro),
                        )
                    }
                }
            }
        }
    }

    /**
     * One card's JSON payload. Its parcel order is image, alignment, title, content, action.
     */
    data class CardContent(
        @Json(name = "image") val image: CommonImage? = null,
        @Json(name = "alignment") private val _alignment: String? = null,
        @Json(name = "title") val title: CommonText? = null,
        @Json(name = "content") val content: CommonText? = null,
        @Json(name = "action") val action: CommonAction? = null
    ) : Parcelable {
        /**
         * Delegates to `parseAlignmentWithFallback`, with `CenterStart` as the fallback.
         */
        val alignment: Alignment by parseAlignmentWithFallback(_alignment, Alignment.CenterStart)

        /**
         * Reads the fields in the same order `writeToParcel` writes them. Any change must be made
         * in both places.
         */
        constructor(parcel: Parcel) : this(
            image = parcel.readParcelable(CardContent::class.java.classLoader),
            _alignment = parcel.readString(),
            title = parcel.readParcelable(CardContent::class.java.classLoader),
            content = parcel.readParcelable(CardContent::class.java.classLoader),
            action = parcel.readParcelable(CardContent::class.java.classLoader)
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(image, flags)
            parcel.writeString(_alignment)
            parcel.writeParcelable(title, flags)
            parcel.writeParcelable(content, flags)
            parcel.writeParcelable(action, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion `CREATOR` exposes it as the static `CREATOR` field that Android
         * looks up when unparceling.
         */
        companion object CREATOR : Parcelable.Creator<CardContent> {
            override fun createFromParcel(parcel: Parcel): CardContent {
                return CardContent(parcel)
            }

            override fun newArray(size: Int): Array<CardContent?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Mirrors `writeToParcel`. Each nullable section, the spacing and the list are preceded by an
     * int flag, where 0 means absent and nothing more is read for that field.
     */
    constructor(parcel: Parcel) : this(
        id = parcel.readString(),
        type = parcel.readString(),
        padding = parcel.readParcelable(GraphicTextContentCards::class.java.classLoader),
        background = parcel.readParcelable(GraphicTextContentCards::class.java.classLoader),
        topSection = parcel.readInt()
            .takeIf { it != 0 }
            ?.let {
                // Reads the section's fields in place, so no class loader or type tag is written
                // for it.
                parcelableCreator<CardTopSection>().createFromParcel(parcel)
            },
        bottomSection = parcel.readInt()
            .takeIf { it != 0 }
            ?.let {
                parcelableCreator<CardBottomSection>().createFromParcel(parcel)
            },
        card = parcel.readParcelable(GraphicTextContentCards::class.java.classLoader),
        cardSpacingInt = parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        _data = parcel.readInt()
            .takeIf { it != 0 }
            ?.let {
                // The size comes first, then that many cards in sequence. A list with no cards is
                // written as flag 1 and size 0, so it comes back as an empty list rather than
                // null.
                val size = parcel.readInt()
                val data = ArrayList<CardContent>(size)
                repeat(size) {
                    data.add(CardContent.CREATOR.createFromParcel(parcel = parcel))
                }
                data
            },
        _visibilityMode = parcel.readString()
    )

    /**
     * For two cards, the list part is written as 1, then 2, then each card's fields in turn.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(type)
        parcel.writeParcelable(padding, flags)
        parcel.writeParcelable(background, flags)
        // The flag must be written before the section's fields, because the reader uses it to
        // decide whether to read them.
        parcel.writeInt(topSection?.let { 1 } ?: 0)
        topSection?.writeToParcel(parcel, flags)
        parcel.writeInt(bottomSection?.let { 1 } ?: 0)
        bottomSection?.writeToParcel(parcel, flags)
        parcel.writeParcelable(card, flags)
        parcel.writeInt(cardSpacingInt?.let { 1 } ?: 0)
        cardSpacingInt?.let {
            parcel.writeInt(cardSpacingInt)
        }
        // The flag, size and cards match the three-step read in the `Parcel` constructor.
        parcel.writeInt(_data?.let { 1 } ?: 0)
        _data?.let {
            parcel.writeInt(_data.size)
            _data.forEach { cardContent ->
                cardContent.writeToParcel(parcel, flags)
            }
        }
        // Written last, matching the final read of the constructor.
        parcel.writeString(_visibilityMode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GraphicTextContentCards> = object : Parcelable.Creator<GraphicTextContentCards> {
            override fun createFromParcel(parcel: Parcel): GraphicTextContentCards {
                return GraphicTextContentCards(parcel)
            }

            override fun newArray(size: Int): Array<GraphicTextContentCards?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * `cardWidth` is used by `CardView`. `cardHeight` and the visibility sizes are internal
         * and are not used in this class.
         */
        private val cardWidth = 315.dp
        internal val cardHeight = 280.dp
        private val DEFAULT_CARD_SPACING = 8.dp

        internal val visibilityTextFontSize = 12.sp
        internal val visibilityIconSize = 16.dp

        const val VISIBILITY_TEXT_VALUE = "viewed"

        const val TYPE = "graphic_text_content_cards"
    }
}
