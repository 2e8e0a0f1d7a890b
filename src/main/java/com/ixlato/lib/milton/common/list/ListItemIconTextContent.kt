/*
 * Describes a list item that is read from JSON through Moshi, passed between Android components as
 * a Parcelable, and drawn as an optional icon beside an optional title and body text. Private
 * underscore fields hold the raw JSON values, and the CommonListItem overrides expose them with
 * defaults filled in. createComposable draws a clickable, coloured box that holds a row: an icon
 * column first, then a text column. The visibility mode is derived once from the raw string when
 * the object is built.
 */
package com.ixlato.lib.milton.common.list

import android.os.Parcelable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixlato.lib.common.action.CommonAction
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
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * Every JSON field is nullable with a default, so a missing key gives null rather than a parse
 * error. visibility_mode is the exception: it falls back to PageVisibilityMode.DEFAULT's apiValue.
 */
@Parcelize
data class ListItemIconTextContent(
    @Json(name = "type") override val type: String? = null,
    @Json(name = "divider") private val _divider: String? = null,
    @Json(name = "title") val title: CommonText? = null,
    @Json(name = "content") val content: CommonText? = null,
    @Json(name = "icon") val icon: CommonImage? = null,
    @Json(name = "action") val action: CommonAction? = null,
    @Json(name = "background_color") val backgroundColor: CommonColor? = null,
    @Json(name = "padding") private val _padding: CommonPadding? = null,
    @Json(name = "visibility_mode") private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue,
) : CommonListItem, Parcelable {

    /**
     * Declared in the body rather than the constructor, so it is never parcelled and is always
     * null for this item.
     */
    @IgnoredOnParcel
    override val id: String? = null

    override val divider: String?
        get() = _divider

    /**
     * Falls back to DEFAULT_PADDING when the JSON has no padding, so the layout code never
     * receives null.
     */
    override val padding: CommonPadding
        get() = _padding ?: DEFAULT_PADDING

    // Parsed once at construction from the raw API value
    @IgnoredOnParcel
    override val visibilityMode: PageVisibilityMode = PageVisibilityMode.parseVisibilityMode(_visibilityMode)

    /**
     * The item reports only itself as a page property that affects visibility.
     */
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> = listOf(this)

    /**
     * Exposes action under the interface's name, and is null when the JSON carries no action.
     */
    override val commonAction: CommonAction?
        get() = action

    /**
     * Both action and onClick are handed to clickableAction on the outer box, so the whole item is
     * one touch target.
     */
    @Composable
    override fun createComposable(modifier: Modifier, onClick: (CommonAction) -> Unit) {
        // Main outer Box
        Box(
            modifier = modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .clickableAction(action, onClick = onClick)
                .backgroundFromCommonColor(backgroundColor),
            contentAlignment = Alignment.TopStart,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .commonPadding(padding),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Start padding is zero, so the icon lines up with the row's own padding. The
                // default size on the other sides separates the icon from the text.
                Column(
                    modifier = Modifier.padding(
                        start = 0.dp,
                        top = CommonSize.default,
                        end = CommonSize.default,
                        bottom = CommonSize.default,
                    ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The icon is sized to a fixed CommonSize.icon square and is skipped entirely
                    // when null.
                    icon?.toCompose(
                        modifier = Modifier
                            .width(CommonSize.icon)
                            .height(CommonSize.icon)
                            .wrapContentHeight(),
                    )
                }

                // This column is measured after the icon column and takes the width left over in
                // the row.
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // fillMaxWidth makes the title span that remaining width.
                    title?.toCompose(
                        modifier = Modifier
                            .fillMaxWidth(),
                    )
                    // The body text is drawn under the title with its default modifier.
                    content?.toCompose()
                }
            }
        }
    }

    companion object {
        /**
         * Used by the padding getter whenever the JSON omits padding.
         */
        val DEFAULT_PADDING = CommonPadding(8, 16)
        /**
         * The type string that identifies this kind of list item.
         */
        const val TYPE = "icon_text_content"
    }
}
