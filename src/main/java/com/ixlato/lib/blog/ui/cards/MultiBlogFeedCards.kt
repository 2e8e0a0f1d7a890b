/*
 * Defines a page-builder property, read from JSON with Moshi and parcelable, that shows blog cards
 * in a horizontal carousel. When it is composed, it gets a MultiBlogFeedCardsViewModel from the
 * current ViewModelStoreOwner through a Koin factory. It asks that view model once for up to
 * maxItems cards of feedType, then draws the background around BackgroundContent. BlogView
 * and CardView are the internal building blocks for the row and for each card, and both read the
 * spacing, padding, sections and card style held in this class.
 */
package com.ixlato.lib.blog.ui.cards

import android.os.Parcelable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixlato.lib.blog.ui.main.BlogDisplayItem
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.theme.CardStyle
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.CommonBackground
import com.ixlato.lib.milton.common.theme.toComposable
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.commonPaddingWithDefault
import com.ixlato.lib.milton.common.theme.toPaddingValues
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.pagebuilder.api.response.cards.CardBottomSection
import com.ixlato.lib.pagebuilder.api.response.cards.CardTopSection
import com.ixlato.lib.pagebuilder.api.response.cards.toCompose
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.layout.ContentScale
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.page.PageChildOnClick
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.Image
import org.koin.androidx.compose.koinViewModel

/**
 * Page property that shows a horizontal row of blog cards loaded for [feedType].
 */
@Parcelize
data class MultiBlogFeedCards(
    @Json(name = "id") override val id: String? = null,
    @Json(name = "type") val type: String = TYPE,
    @Json(name = "feed_type") val feedType: String? = null,
    @Json(name = "max_items") val maxItems: Int = 0,
    @Json(name = "padding") val padding: CommonPadding? = null,
    @Json(name = "background") val background: CommonBackground? = null,
    @Json(name = "top_section") val topSection: CardTopSection? = null,
    @Json(name = "bottom_section") val bottomSection: CardBottomSection? = null,
    @Json(name = "card") val cardStyle: CardStyle? = null,
    @Json(name = "card_spacing") val cardSpacingInt: Int? = null,
    @Json(name = "title_text_style") val titleTextStyle: CommonTextStyle? = null,
    @Json(name = "content_text_style") val contentTextStyle: CommonTextStyle? = null,
) : PageProperty, Parcelable {

    /**
     * Falls back to DEFAULT_CARD_SPACING when card_spacing is missing from JSON. For example,
     * card_spacing 12 gives 12.dp, while no value gives 8.dp.
     */
    val cardSpacing: Dp
        get() {
            return if (cardSpacingInt != null) {
                cardSpacingInt.dp
            } else {
                DEFAULT_CARD_SPACING
            }
        }

    /**
     * Declared in the body rather than the constructor, so Parcelize does not write it and a
     * restored instance always reports DEFAULT.
     */
    override val visibilityMode: PageVisibilityMode = PageVisibilityMode.DEFAULT

    companion object {
        const val TYPE: String = "multi_blog_feed_cards"
        /**
         * Every card gets this fixed size in CardView, whatever its content.
         */
        private val cardWidth = 311.dp
        private val cardHeight = 365.dp

        private val DEFAULT_CARD_SPACING = 8.dp
    }



    @Composable
    override fun toCompose(
        modifier: Modifier,
        onFlow: (Mvvm.Flow) -> Unit,
        childOnClick: PageChildOnClick,
    ) {
        // Koin builds the view model in the current ViewModelStoreOwner, so every instance of this
        // property under the same owner shares it.
        val viewmodel: MultiBlogFeedCardsViewModel = koinViewModel()

        // Keyed on Unit, this effect runs only once per entry into composition. A later change to
        // feedType or maxItems does not start a new load, and a null feedType means nothing is
        // requested.
        LaunchedEffect(key1 = Unit) {
            feedType?.let {
               viewmodel.getFeaturedCards(maxItems, it)
            }
        }

        // The background wraps the whole content, so it sits behind the top section, the row and
        // the bottom section.
        background.toComposable(modifier = modifier) {
            BackgroundContent(viewmodel, Modifier, childOnClick)
        }
    }
    @Composable
    internal fun BlogView(modifier: Modifier, list: List<BlogDisplayItem>, childOnClick: PageChildOnClick) {
        // The top section spans the full width and uses the same padding as the row, falling back
        // to the library default when padding is null.
        topSection?.toCompose(
            modifier = Modifier.fillMaxWidth().commonPaddingWithDefault(padding),
            onClick = BlogViewOnClick(childOnClick, this)
        )
        // The padding is applied as content padding, so the first and last cards are inset while
        // the cards still scroll under the edges.
        LazyRow(
            contentPadding = padding.toPaddingValues(),
            horizontalArrangement = Arrangement.spacedBy(cardSpacing),
        ) {
            items(list.size) { index ->
                CardView(list[index], BlogViewItemOnClick(childOnClick, this@MultiBlogFeedCards))
            }
        }
        // Unlike the top section, this ignores padding.
        bottomSection?.toCompose(
            modifier.fillMaxWidth(),
            BlogViewOnClick(childOnClick, this)
        )
    }

    @Composable
    internal fun CardView(item: BlogDisplayItem, onClick: (CommonAction) -> Unit) {
        // Size is applied by this class, so card styles cannot change the card dimensions.
        cardStyle.toCompose(Modifier.size(cardWidth, cardHeight)) {
            CardContent(item, CardViewOnClick(onClick))
        }
    }

    /**
     * Stacks the top section, the card row and the bottom section over the background, with the
     * cards the view model holds for [feedType]; until they load, the row is empty.
     */
    @Composable
    private fun BackgroundContent(
        viewModel: MultiBlogFeedCardsViewModel,
        modifier: Modifier,
        childOnClick: PageChildOnClick
    ) {
        val state by viewModel.stateObservable.subscribeAsState(null)
        val cards = feedType?.let { state?.featuredCards?.get(it) }.orEmpty()
        Column {
            BlogView(modifier, cards, childOnClick)
        }
    }

    /**
     * One card: the post image on top, then its title and text in this block's text styles; a
     * tap sends the post's action.
     */
    @Composable
    private fun CardContent(item: BlogDisplayItem, onClick: (CommonAction) -> Unit) {
        Column(modifier = Modifier.fillMaxSize().clickableAction(item.commonAction, onClick = onClick)) {
            Image(
                modifier = Modifier.fillMaxWidth().weight(1f),
                request = item.imageUrl,
                contentScale = ContentScale.Crop,
                loading = loadingImagePlaceholder,
            )
            CommonText(item.title, titleTextStyle).toCompose(Modifier.padding(CommonSize.default))
            item.description.ifBlank { null }?.let {
                CommonText(it, contentTextStyle).toCompose(Modifier.padding(horizontal = CommonSize.default))
            }
        }
    }

    /**
     * No other property affects this one's visibility.
     */
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> {
        return emptyList()
    }

    /**
     * The block has no tap action of its own, and clicks reach the page only through childOnClick.
     */
    override val commonAction: CommonAction?
        get() = null


}
