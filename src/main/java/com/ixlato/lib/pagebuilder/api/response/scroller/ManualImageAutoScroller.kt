/*
 * Describes an image carousel component of a page-builder page, deserialized from JSON with Moshi
 * and passed around as a Parcelable. Raw item and visibility fields are turned into typed values
 * after construction and rebuilt after unparcelling. At render time the items go through the
 * injected PageBuilderProvider's filter, then on to ManualImageAutoScrollerView with timing and
 * indicator colours. Clicks on a slide are forwarded with this scroller as the source property.
 */
package com.ixlato.lib.pagebuilder.api.response.scroller

import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.theme.CommonBackground
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.pagebuilder.PageBuilderProvider
import com.ixlato.lib.pagebuilder.compose.HeroScrollerLayout
import com.ixlato.lib.pagebuilder.compose.LegacyScrollerItem
import com.ixlato.lib.pagebuilder.compose.ManualImageAutoScrollerView
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import com.ixlato.lib.component.di.getKoin

/**
 * Every field is nullable with a default, so JSON missing any key still parses; the visibility
 * string falls back to the default mode's API value.
 */
@Parcelize
data class ManualImageAutoScroller(
    @Json(name = "id") override val id: String? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "background") val background: CommonBackground? = null,
    @Json(name = "padding") val padding: CommonPadding? = null,
    @Json(name = "image_ratio") val imageRatio: String? = null,
    @Json(name = "scroll_time") val scrollTimeSec: Int? = null,
    @Json(name = "indicator_selected_color") val indicatorSelectedColor: CommonColor? = null,
    @Json(name = "indicator_unselected_color") val indicatorUnselectedColor: CommonColor? = null,
    @Json(name = "items") private val _items: List<Item>? = null,
    @Json(name = "visibility_mode") private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue,
) : PageProperty, Parcelable {

    /**
     * Built once, on first access, from the raw list, with null becoming an empty list; it is not
     * parcelled because it can be rebuilt from _items.
     */
    @IgnoredOnParcel
    val items: List<HeroScrollerLayout> by lazy(LazyThreadSafetyMode.NONE) { _items.orEmpty() }

    /**
     * Parsed from the raw string when the object is created, so an unparcelled copy gets it again
     * from _visibilityMode.
     */
    @IgnoredOnParcel
    override val visibilityMode: PageVisibilityMode = PageVisibilityMode.parseVisibilityMode(_visibilityMode)

    override val commonAction: CommonAction?
        get() = null

    /**
     * Visibility depends only on this scroller itself, not on its individual items.
     */
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> {
        return listOf(this)
    }

    @Composable
    override fun toCompose(
        modifier: Modifier,
        onFlow: (Mvvm.Flow) -> Unit,
        childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit,
    ) {
        val scrollerItems = items
        val pageBuilderProvider: PageBuilderProvider = getKoin().get()
        // The view receives whatever list the provider's filter returns, not the raw items.
        val filteredItems by derivedStateOf {
            pageBuilderProvider.filterUnreachableMyChartChildren(scrollerItems)
        }

        // Example: scroll_time 5 with three items enables auto-scroll with a 5000 ms delay; null
        // or 0 disables it and gives a delay of 0.
        val scrollTimeSec = this.scrollTimeSec
        // Auto scrolling only makes sense with a positive interval and more than one item
        val autoScrollEnabled = scrollTimeSec != null && scrollTimeSec > 0 && filteredItems.size > 1
        // The view's second click argument is ignored, and no tracker event is sent.
        ManualImageAutoScrollerView(
            heroItems = filteredItems,
            background = background,
            indicatorSelectedColor = indicatorSelectedColor,
            indicatorUnselectedColor = indicatorUnselectedColor,
            heroAspectRatio = imageRatio,
            shouldAutoScroll = autoScrollEnabled,
            autoScrollMillis = (scrollTimeSec ?: DEFAULT_SCROLL_TIME) * 1000L,
            modifier = modifier,
            onClick = { action, _ -> childOnClick(action, this, null) },
        )
    }

    companion object {
        const val TYPE = "manual_image_scroller"
        /**
         * Only used when scroll_time is null, and in that case auto-scroll is already off.
         */
        const val DEFAULT_SCROLL_TIME = 0
    }

    /**
     * One slide, which hands its drawing and click handling to LegacyScrollerItem; its action is
     * the commonAction required by HeroScrollerLayout.
     */
    @Parcelize
    data class Item(
        @Json(name = "image") val image: CommonImage? = null,
        @Json(name = "caption") val caption: CommonText? = null,
        @Json(name = "caption_background_color") val captionBackgroundColor: CommonColor? = null,
        @Json(name = "action") override val commonAction: CommonAction? = null,
    ) : HeroScrollerLayout, Parcelable {
        @Composable
        override fun toCompose(modifier: Modifier, onClick: (CommonAction) -> Unit) {
            LegacyScrollerItem(
                image = image,
                caption = caption,
                captionBackgroundColor = captionBackgroundColor,
                action = commonAction,
                onClick = onClick,
            )
        }
    }
}
