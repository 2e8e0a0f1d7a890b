/*
 * Describes one location entry in a list. It is read from JSON with Moshi, made parcelable so it
 * can pass through Android bundles, and drawn with Jetpack Compose. Raw JSON fields that need a
 * default or parsing step are private and exposed through the CommonListItem overrides, so callers
 * never see a null padding or visibility mode. createComposable places an optional icon beside a
 * name and address, then a column of numbers beneath them, and sends every click to the caller's
 * onClick.
 *
 * Draws a ListItemLocation.Number as a top-aligned row. The row holds an optional icon at a fixed
 * square size, then an optional number whose start padding depends on whether the icon is shown.
 */
package com.ixlato.lib.milton.common.list

import android.os.Parcelable
import androidx.annotation.Keep
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.commonPadding
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toComposeWithAction
import com.ixlato.lib.common.action.CommonAction
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * Every constructor field defaults to null except the visibility mode, which defaults to the API
 * value of PageVisibilityMode.DEFAULT, so an empty JSON object still builds a usable item.
 */
@Parcelize
data class ListItemLocation constructor(
    @Json(name = "type")
    override val type: String? = null,

    @Json(name = "divider")
    private val _divider: String? = null,

    @Json(name = "icon")
    val icon: CommonImage? = null,

    @Json(name = "name")
    val name: CommonText? = null,

    @Json(name = "address")
    val address: CommonText? = null,

    @Json(name = "numbers")
    val numbers: List<Number>? = null,

    @Json(name = "background_color")
    val backgroundColor: CommonColor? = null,

    @Json(name = "action")
    val action: CommonAction? = null,

    @Json(name = "padding")
    private val _padding: CommonPadding? = null,

    @Json(name = "visibility_mode")
    private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue
) : CommonListItem {

    override val divider: String? get() = _divider
    /**
     * Falls back to DEFAULT_PADDING when the JSON has no padding, so the layout always has padding
     * to apply.
     */
    override val padding: CommonPadding get() = _padding ?: DEFAULT_PADDING

    /**
     * Not read from JSON or from the parcel, so every instance reports a null id.
     */
    @IgnoredOnParcel
    override val id: String? = null

    /**
     * Derived from the raw string in the class body, so it is left out of the parcel and rebuilt
     * whenever the constructor runs, including when the item is read back from a parcel.
     */
    @IgnoredOnParcel
    override val visibilityMode: PageVisibilityMode =
        PageVisibilityMode.parseVisibilityMode(_visibilityMode)

    /**
     * The item itself is the only page property consulted when its visibility is decided.
     */
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> {
        return listOf(this)
    }

    /**
     * Exposes the JSON action under the name that CommonListItem expects.
     */
    override val commonAction: CommonAction? get() = action

    @Composable
    override fun createComposable(
        modifier: Modifier,
        onClick: (CommonAction) -> Unit
    ) {
        // The outer box carries the background colour and the click handler, and the inner column
        // below is given the same action and onClick.
        Box(
            modifier = modifier.backgroundFromCommonColor(
                commonColor = this.backgroundColor
            ).clickableAction(
                action = action,
                onClick = onClick
            ),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().commonPadding(padding).clickableAction(
                    action = action,
                    onClick = onClick
                ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top

                ) {
                    // The icon is drawn only when there is text beside it, so an icon with neither
                    // a name nor an address shows nothing in this slot.
                    if (icon != null && (name != null || address != null)) {
                        Box(
                            modifier = Modifier.padding(end = 0.dp, start = CommonSize.small),
                            contentAlignment = Alignment.TopStart
                        ) {
                            icon.toCompose(modifier = Modifier.size(LocationIconSize))
                        }
                    }
                    // The start inset depends only on whether icon is set, so an item with an icon
                    // but no name or address still gives its empty text column the large inset.
                    Column(
                        modifier = Modifier.padding(
                            start = if (icon != null) CommonSize.large else CommonSize.zero,
                            end = 0.dp,
                            top = 0.dp,
                            bottom = 0.dp
                        ),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        name?.toCompose()
                        // Only the address is rendered with the click handler; the name is
                        // rendered without one.
                        address?.toComposeWithAction(onClick = onClick)
                    }
                }
                // A null or empty numbers list produces no column, so no top spacing appears below
                // the name and address.
                numbers?.withIndex()?.let { indexed ->
                    if (indexed.any()) {
                        Column(
                            modifier = Modifier.padding(
                                top = CommonSize.default,
                                start = 0.dp,
                                end = 0.dp,
                                bottom = 0.dp
                            ),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Each number gets default bottom spacing except the last. With three
                            // numbers, indices 0 and 1 get CommonSize.default and index 2 gets
                            // zero, so the block ends flush with the item's padding.
                            indexed.forEach {
                                (it.value).toComposable(
                                    modifier = Modifier.padding(
                                        // No spacing below the last number
                                        bottom = if (indexed.count() - 1 == it.index) {
                                            CommonSize.zero
                                        } else {
                                            CommonSize.default
                                        },
                                        top = 0.dp,
                                        end = 0.dp,
                                        start = 0.dp
                                    ),
                                    onClick = onClick
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Type identifier for this kind of list item.
         */
        const val TYPE = "location"

        /**
         * Applied whenever the JSON omits padding or sets it to null.
         */
        val DEFAULT_PADDING: CommonPadding = CommonPadding(16, 8)
    }

    /**
     * One entry of the numbers list, pairing an optional icon with optional text; inside this
     * class the name Number refers to this type, not kotlin.Number.
     */
    @Parcelize
    @Keep
    data class Number constructor(
        val icon: CommonImage? = null,

        val number: CommonText? = null
    ) : Parcelable

}

/**
 * Used as both width and height of the location icon.
 */
val LocationIconSize = 24.dp
@Composable
fun ListItemLocation.Number.toComposable(
    modifier: Modifier = Modifier,
    onClick: (CommonAction) -> Unit,
) {
    val icon = this.icon
    val number = this.number
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        icon?.let {
            Box(modifier = Modifier.padding(start = CommonSize.small)) {
                it.toCompose(Modifier.size(LocationIconSize))
            }
        }
        // With no icon the number starts flush at zero padding. With an icon it gets large padding
        // to set it apart. Clicks go to onClick.
        number?.toComposeWithAction(modifier = Modifier.padding(start = if (icon == null) CommonSize.zero else CommonSize.large), onClick = onClick)
    }
}
