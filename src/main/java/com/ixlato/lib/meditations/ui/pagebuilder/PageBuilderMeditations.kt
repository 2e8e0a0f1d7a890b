/*
 * Describes a meditations block of a server-built page and draws it with Jetpack Compose. The data
 * class and its nested TopSection, Card and PromoCard are read from JSON through their Moshi names
 * and parcelled through Parcelize. toCompose gets PageBuilderMeditationsViewModel from Koin,
 * passes it with onFlow to subscribeToNavigation, and draws the view model's content inside the
 * page background. HorizontalListView and PromoCardView are internal composables that draw one
 * exercise card and the promo card with the styles held here. They report taps only through the
 * callbacks they are given.
 */
package com.ixlato.lib.meditations.ui.pagebuilder

import android.os.Parcelable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.meditations.api.model.MeditationsExercise
import com.ixlato.lib.meditations.api.model.MeditationsPromo
import com.ixlato.lib.milton.common.page.PageChildOnClick
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.theme.CardStyle
import com.ixlato.lib.milton.common.theme.CommonBackground
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toComposable
import com.ixlato.lib.milton.aspectRatioFromString
import com.ixlato.lib.milton.subscribeToNavigation
import com.ixlato.lib.mvvm.Mvvm
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.koin.androidx.compose.koinViewModel

/**
 * Every field is nullable with a null default, so a JSON key that is absent or null leaves that
 * field null, and each use below falls back or skips drawing.
 */
@Parcelize
data class PageBuilderMeditations(
    @Json(name = "id") override val id: String? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "padding") val padding: CommonPadding? = null,
    @Json(name = "background") val background: CommonBackground? = null,
    @Json(name = "top_section") val topSection: TopSection? = null,
    @Json(name = "card") val card: Card? = null,
    @Json(name = "promo_card") val promoCard: PromoCard? = null,
) : PageProperty, Parcelable {

    /**
     * Styles for the block's header: a title, a style for the subtitle text and a button label.
     */
    @Parcelize
    data class TopSection(
        @Json(name = "title") val title: CommonText? = null,
        @Json(name = "subtitle_style") val subtitleStyle: CommonTextStyle? = null,
        @Json(name = "button") val button: CommonText? = null,
    ) : Parcelable

    /**
     * Styles for each exercise card. titleBackgroundColor is read through getColorCompose, and a
     * null value falls back to transparent in HorizontalListView.
     */
    @Parcelize
    data class Card(
        @Json(name = "card_style") val cardStyle: CardStyle? = null,
        @Json(name = "card_spacing") val cardSpacing: Int? = null,
        @Json(name = "title_style") val titleStyle: CommonTextStyle? = null,
        @Json(name = "title_background_color") val titleBackgroundColor: CommonColor? = null,
    ) : Parcelable

    /**
     * Styles for the promo card. The background wraps the whole card, and the two text styles go
     * to its title and subtitle.
     */
    @Parcelize
    data class PromoCard(
        @Json(name = "background") val background: CommonBackground? = null,
        @Json(name = "title_style") val titleStyle: CommonTextStyle? = null,
        @Json(name = "description_style") val descriptionStyle: CommonTextStyle? = null,
    ) : Parcelable

    companion object {
        const val TYPE = "meditations"

        private const val DEFAULT_CARD_SPACING = 8
        private const val promoCardRatio = "16:12"

        internal val promoCardElevation = 2.dp
        internal val promoCardRadius = 8.dp
        /**
         * Used as both width and height of every exercise card in HorizontalListView, so cards are
         * always square.
         */
        val meditationCardSize = 122.dp
    }

    /**
     * The block carries no action of its own; the getter always returns null.
     */
    override val commonAction: CommonAction?
        get() = null

    /**
     * Excluded from the parcel, so an instance rebuilt from a parcel always gets DEFAULT again
     * from this initializer.
     */
    @IgnoredOnParcel
    override val visibilityMode: PageVisibilityMode = PageVisibilityMode.DEFAULT

    /**
     * An empty list means no nested property affects this block's visibility.
     */
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> = emptyList()

    @Composable
    override fun toCompose(
        modifier: Modifier,
        onFlow: (Mvvm.Flow) -> Unit,
        childOnClick: PageChildOnClick,
    ) {
        // Resolved through Koin's koinViewModel, so the instance comes from the DI graph rather
        // than being built here.
        val viewModel = koinViewModel<PageBuilderMeditationsViewModel>()

        viewModel.subscribeToNavigation(onFlow = onFlow)

        // Keyed on Unit, so the block runs once when this composable enters composition and is not
        // restarted on recomposition.
        LaunchedEffect(Unit) {
            loadFeaturedCategoryAndPromo(viewModel)
        }

        // The page background may be null; the nullable receiver is accepted, and the view model's
        // content is drawn inside it with the caller's modifier.
        background.toComposable(modifier) {
            viewModel.toCompose()
        }
    }

    /**
     * The block's body once the featured category and promo are loaded: the top section's title
     * with its See More button, the category description, a row of exercise cards and the promo
     * card. A tap on a card opens the player, on the promo its category, on See More the
     * categories.
     */
    @Composable
    internal fun PageBuilderMeditationsViewModel.toCompose() {
        val state = stateObservable.subscribeAsState(null).value ?: return
        val viewModel = this
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                topSection?.title?.toCompose(modifier = Modifier.weight(1f))
                Row(modifier = Modifier.clickable(onClick = seeMoreClick(viewModel))) {
                    TopSectionButton(this@PageBuilderMeditations)
                }
            }
            state.featuredCards?.description?.let { description ->
                CommonText(value = description, style = topSection?.subtitleStyle).toCompose()
            }
            LazyRow(horizontalArrangement = Arrangement.spacedBy((card?.cardSpacing ?: DEFAULT_CARD_SPACING).dp)) {
                exerciseItems(state, this@PageBuilderMeditations, viewModel)
            }
            PromoCardView(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatioFromString(promoCardRatio),
                cardContent = state.promoCardContent,
                onPromoCardClick = promoCardClick(state, viewModel)
            )
        }
    }

    /**
     * Draws one square exercise card, with an optional hero image over the title. A tap anywhere
     * on the card passes the exercise to onExerciseClick.
     */
    @Composable
    internal fun HorizontalListView(
        modifier: Modifier = Modifier,
        meditationExercises: MeditationsExercise,
        onExerciseClick: (MeditationsExercise) -> Unit,
    ) {
        // Falls back to transparent when either the card config or its title color is null.
        val backgroundColor = card?.titleBackgroundColor?.getColorCompose() ?: Color.Transparent

        // The nullable cardStyle receives a modifier fixed to meditationCardSize, so card styling
        // wraps a 122dp square.
        card?.cardStyle.toCompose(
            modifier.size(meditationCardSize)
        ) {
            // BoxWithConstraints exposes maxWidth and maxHeight, which size the image below.
            BoxWithConstraints(
                modifier = Modifier.fillMaxSize(),
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .clickable(
                            onClick = { onExerciseClick(meditationExercises) }
                        ),
                ) {
                    // With no hero image, nothing is drawn here and the title column takes the
                    // whole card height.
                    meditationExercises.thumbnailUrl?.let { url ->
                        val heightDp = this@BoxWithConstraints.maxHeight * 0.83125f
                        // The aspect ratio of 1 then keeps the image square, no larger than the
                        // smaller of the two caps.
                        val widthDp = this@BoxWithConstraints.maxWidth * 0.83125f

                        AsyncImage(
                            model = url,
                            contentScale = ContentScale.Crop,
                            contentDescription = null,
                            modifier = Modifier
                                .heightIn(max = heightDp)
                                .widthIn(max = widthDp)
                                .aspectRatio(ratio = 1f)
                                .clip(RoundedCornerShape(12.dp)),
                        )
                    }
                    // weight(1f) gives the title only the height left below the image.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxSize()
                    ) {
                        // The title has no line cap here, so it is bounded only by the column's
                        // remaining height.
                        CommonText(
                            data = CommonText(value = meditationExercises.title),
                            styleData = card?.titleStyle,
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(backgroundColor),
                            maxLines = Int.MAX_VALUE,
                        )
                    }
                }
            }
        }
    }

    /**
     * Draws the promo card: an optional square image on the left and the title and subtitle on the
     * right. Any tap calls onPromoCardClick.
     */
    @Composable
    internal fun PromoCardView(
        modifier: Modifier,
        cardContent: MeditationsPromo?,
        onPromoCardClick: () -> Unit,
    ) {
        // Only shown when the promo carries any content
        if (
            cardContent?.title != null ||
            cardContent?.image != null ||
            cardContent?.subtitle != null ||
            cardContent?._link != null
        ) {
            // A null cardContent fails every check above, so nothing is drawn at all. Otherwise
            // the promo background, which may be null, wraps the card.
            promoCard?.background.toComposable(
                modifier = modifier,
            ) {
                BoxWithConstraints(
                    modifier = Modifier.fillMaxSize(),
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .clickable(
                                onClick = { onPromoCardClick() }
                            )
                    ) {
                        // The row takes the column's full height, and that height sets the image
                        // size.
                        Row(modifier = Modifier.weight(1f)) {
                            // aspectRatio before fillMaxHeight makes the image box a square as
                            // tall as the row.
                            cardContent?.image?.let { promoImage ->
                                Box(
                                    modifier = Modifier
                                        .aspectRatio(ratio = 1.toFloat())
                                        .fillMaxHeight()
                                        .clip(RoundedCornerShape(14.dp))
                                        .drawWithContent {
                                            // The content is drawn first so the gradient lands on
                                            // top of the image, not under it.
                                            drawContent()
                                            // The gradient runs from transparent at the top to
                                            // black at the bottom, darkening the lower part of the
                                            // image. The rounded clip above gives its edges their
                                            // shape.
                                            drawRoundRect(
                                                brush = Brush.verticalGradient(
                                                    listOf(
                                                        Color.Transparent,
                                                        Color.Black,
                                                    )
                                                ),
                                                blendMode = BlendMode.SrcOver,
                                            )
                                        },
                                    contentAlignment = Alignment.BottomStart,
                                ) {
                                    AsyncImage(
                                        model = promoImage,
                                        contentDescription = null,
                                        contentScale = ContentScale.Crop,
                                        modifier = Modifier
                                            .fillMaxSize(),
                                    )
                                }
                            }

                            // weight(1f) gives the text whatever width the image leaves, or the
                            // full row width when there is no image.
                            Column(
                                modifier = Modifier
                                    .weight(1f),
                            ) {
                                // This background fills the whole text column, behind both the
                                // title and the subtitle.
                                Column(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .background(Color(0x80000000))
                                ) {
                                    // The title and subtitle each have weight 1f, so they split
                                    // the column height equally. The title is limited to two
                                    // lines.
                                    CommonText(
                                        data = CommonText(value = cardContent?.title),
                                        styleData = promoCard?.titleStyle,
                                        modifier = Modifier
                                            .weight(1f)
                                            .fillMaxWidth(),
                                        maxLines = 2,
                                    )
                                    // The subtitle is limited to three lines within its half of
                                    // the column.
                                    CommonText(
                                        data = CommonText(value = cardContent?.subtitle),
                                        styleData = promoCard?.descriptionStyle,
                                        modifier = Modifier
                                            .weight(1f)
                                            .fillMaxWidth(),
                                        maxLines = 3,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
