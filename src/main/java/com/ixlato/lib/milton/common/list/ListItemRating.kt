/*
 * Two rating star sizes for list items: small and large.
 *
 * A list item, read from JSON by Moshi and parcelable, that shows an overall star rating and, when
 * breakdown entries exist, a collapsible list of per-entry ratings. createComposable draws the
 * main rating and then hands off to ExpandableView. ExpandableView keeps a remembered expanded
 * flag that the view-more or view-less button flips, and it animates BreakdownListView in and out.
 * Each breakdown row takes its text and star styling from breakdownStyle.
 */
package com.ixlato.lib.milton.common.list

import androidx.compose.ui.unit.dp
import android.os.Parcelable
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.rating.CommonRating
import com.ixlato.lib.milton.common.rating.CommonRatingStyle
import com.ixlato.lib.milton.common.rating.toCompose
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.ixlato.lib.milton.common.theme.toComposeIgnoreAction
import com.ixlato.lib.milton.common.theme.toStyle
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

val smallStarSize = 14.dp
val largeStarSize = 22.dp

@Parcelize
data class ListItemRating(
        @Json(name = "type") override val type: String? = null,
        @Json(name = "divider") private val _divider: String? = null,
        @Json(name = "background_color") val backgroundColor: CommonColor? = null,
        @Json(name = "rating") val rating: CommonRating? = null,
        @Json(name = "view_more") val viewMoreButton: CommonButton? = null,
        @Json(name = "view_less") val viewLessButton: CommonButton? = null,
        @Json(name = "breakdown_style") val breakdownStyle: BreakdownStyle? = null,
        @Json(name = "breakdown") val breakdownList: List<BreakdownListItems>? = null,
        @Json(name = "padding") private val _padding: CommonPadding? = null,
        @Json(name = "visibility_mode") private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue,
) : CommonListItem {

    /**
     * Always null, and excluded from the parcel, so every instance has no id.
     */
    @IgnoredOnParcel
    override val id: String? = null

    /**
     * Derived once from _visibilityMode at construction; because it is not parcelled, it is
     * recomputed from the constructor value after unparcelling.
     */
    @IgnoredOnParcel
    override val visibilityMode = PageVisibilityMode.parseVisibilityMode(_visibilityMode)

    override val divider: String?
        get() = _divider

    /**
     * A missing "padding" key falls back to the shared CommonPadding(16, 8).
     */
    override val padding: CommonPadding
        get() = _padding ?: DEFAULT_PADDING

    /**
     * Fixed at null, so the item as a whole carries no action of its own; only the breakdown
     * toggle reacts to taps.
     */
    override val commonAction: CommonAction?
        get() = null

    /**
     * The item reports only itself as the property that decides its visibility.
     */
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> = listOf(this)

    @Composable
    override fun createComposable(
            modifier: Modifier,
            onClick: (CommonAction) -> Unit) {

        Column(Modifier
                .padding(CommonSize.large)
                .fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(CommonSize.default)
        ) {
            rating?.let {
                it.toCompose(starSize = largeStarSize)
            }

            // A null or empty breakdown list draws neither the toggle button nor the list.
            breakdownList?.takeIf { it.isNotEmpty() }?.let {
                ExpandableView()
            }
        }
    }

    @Composable
    private fun ExpandableView() {
        // Whether the breakdown list is expanded
        val state = remember { mutableStateOf(false) }

        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            (if (state.value) viewLessButton else viewMoreButton)?.let {
                // The lambda flips the flag, which swaps the button and drives the animation
                // below.
                it.toComposeIgnoreAction {
                    state.value = !state.value
                }
            }
            // Enter uses the default expand spec, while exit shrinks over a 500 ms tween.
            AnimatedVisibility(
                visible = state.value,
                enter = expandVertically(),
                exit = shrinkVertically(tween(500)),
            ) {
                BreakdownListView()
            }
        }
    }

    @Composable
    private fun BreakdownListView(modifier: Modifier = Modifier) {
        Column(modifier = modifier) {
            // Entries render in list order, one row each, with nothing deduplicated or sorted.
            breakdownList?.forEach { item ->
                Row(
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(CommonSize.default)
                ) {
                    item.name?.let {
                        // weight(1f) gives the name all remaining width, pushing the rating column
                        // to the row's end; an entry without a name leaves its rating column at
                        // the start.
                        Text(text = it, style = breakdownStyle?.valueStyle.toStyle(), textAlign = TextAlign.Start, modifier = Modifier.weight(1f))
                    }
                    Column(verticalArrangement = Arrangement.spacedBy(CommonSize.micro), horizontalAlignment = Alignment.End) {
                        // Wraps the entry's raw Double in a CommonRating that carries the shared
                        // breakdown rating style, drawn with the smaller star size used for every
                        // breakdown row.
                        CommonRating(item.rating, breakdownStyle?.ratingStyle).toCompose(Modifier, true, smallStarSize)
                        item.displayValue?.let {
                            Text(text = it, style = breakdownStyle?.displayValueStyle.toStyle())
                        }
                    }
                }
            }
        }
    }


    @Parcelize
    data class BreakdownListItems(
            @Json(name = "name") val name: String? = null,
            @Json(name = "rating") val rating: Double? = null,
            @Json(name = "display_value") val displayValue: String? = null
    ) : Parcelable


    @Parcelize
    data class BreakdownStyle(
            @Json(name = "rating") val ratingStyle: CommonRatingStyle? = null,
            @Json(name = "value") val valueStyle: CommonTextStyle? = null,
            @Json(name = "display_value") val displayValueStyle: CommonTextStyle? = null
    ) : Parcelable

    companion object {
        /**
         * Type string that matches this item.
         */
        const val TYPE = "rating"

        val DEFAULT_PADDING = CommonPadding(16, 8)
    }
}
