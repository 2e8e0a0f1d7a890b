/*
 * Renders an "hours" list item that Moshi decodes from JSON and that can be passed as a
 * Parcelable. The layout is an optional icon column beside a text column holding a title, content
 * and one row per HourItem. Constructor fields hold the raw JSON values, and the private
 * underscore fields are exposed through CommonListItem overrides that apply defaults.
 * createComposable builds the layout, and the private HourItem composable draws each cell of an
 * hour row. The nested HourItem data class holds the name, separator and value strings for one
 * row.
 */
package com.ixlato.lib.milton.common.list

import android.os.Parcelable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.commonPadding
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toStyle
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class ListItemHours(
    @Json(name = "type") override val type: String? = null,
    @Json(name = "divider") private val _divider: String? = null,
    @Json(name = "title") val title: CommonText? = null,
    @Json(name = "content") val content: CommonText? = null,
    @Json(name = "icon") val icon: CommonImage? = null,
    @Json(name = "name_text_style") val nameTextStyle: CommonTextStyle? = null,
    @Json(name = "separator_text_style") val separatorTextStyle: CommonTextStyle? = null,
    @Json(name = "value_text_style") val valueTextStyle: CommonTextStyle? = null,
    @Json(name = "items") val items: List<HourItem>? = null,
    @Json(name = "background_color") val backgroundColor: CommonColor? = null,
    @Json(name = "padding") private val _padding: CommonPadding? = null,
    @Json(name = "visibility_mode") private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue,
) : CommonListItem, Parcelable {

    /**
     * Always null, so this item has no identifier.
     */
    @IgnoredOnParcel
    override val id: String? = null

    /**
     * Parsed once when the object is built. It is not written to the parcel, so it is rebuilt from
     * _visibilityMode whenever the item is recreated through the constructor.
     */
    @IgnoredOnParcel
    override val visibilityMode: PageVisibilityMode =
        PageVisibilityMode.parseVisibilityMode(_visibilityMode)

    override val divider: String?
        get() = _divider

    /**
     * Falls back to DEFAULT_PADDING when the JSON gives no padding, so callers never see null.
     */
    override val padding: CommonPadding
        get() = _padding ?: DEFAULT_PADDING

    /**
     * Always null, so the item does nothing on click and createComposable never calls onClick.
     */
    override val commonAction: CommonAction?
        get() = null

    /**
     * Only this item's own properties decide its visibility.
     */
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> = listOf(this)

    @Composable
    override fun createComposable(modifier: Modifier, onClick: (CommonAction) -> Unit) {
        Row(
            modifier = modifier
                .commonPadding(padding)
                .fillMaxWidth()
                .backgroundFromCommonColor(backgroundColor),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Icon column with no start padding, so the icon sits against the row's padded edge,
            // with default spacing between it and the text column.
            Column(
                modifier = Modifier.padding(
                    start = 0.dp, top = CommonSize.default,
                    end = CommonSize.default, bottom = CommonSize.default
                ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A null icon leaves this column empty, but its padding still takes up space.
                icon?.let {
                    it.toCompose(
                        modifier = Modifier
                            .width(CommonSize.icon)
                            .height(CommonSize.icon)
                            .wrapContentHeight()
                    )
                }
            }
            // The text column takes whatever width is left after the icon column.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                title?.toCompose(Modifier.padding(vertical = CommonSize.small))
                content?.toCompose(Modifier.fillMaxWidth().padding(vertical = CommonSize.small))
                // Each hour entry becomes a row split by weights 2:1:3. The name gets a third of
                // the width, the separator a sixth and the value half.
                items?.forEach { item ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // A cell whose text is null emits nothing, so its weight drops out. For
                        // example, with a null separator the name takes 2/5 of the row and the
                        // value 3/5.
                        HourItem(
                            modifier = Modifier.weight(2f),
                            text = item.name,
                            style = nameTextStyle,
                            Alignment.Start
                        )
                        HourItem(
                            modifier = Modifier.weight(1f),
                            text = item.separator,
                            style = separatorTextStyle,
                            Alignment.CenterHorizontally
                        )
                        HourItem(
                            modifier = Modifier.weight(3f),
                            text = item.value,
                            style = valueTextStyle,
                            Alignment.End
                        )
                    }
                }
            }
        }
    }

    @Composable
    private fun HourItem(
        modifier: Modifier = Modifier,
        text: String?,
        style: CommonTextStyle?,
        horizontal: Alignment.Horizontal
    ) {
        // Null text emits no layout at all, not even an empty cell.
        text?.let {
            Column(
                modifier = modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = horizontal,
            ) {
                // Uses the item's style when one is given, otherwise the text style of the
                // surrounding composition.
                Text(
                    text = it,
                    modifier = Modifier.padding(CommonSize.small),
                    style = style?.toStyle() ?: LocalTextStyle.current
                )
            }
        }
    }

    /**
     * Returns 0 because no file descriptors are held, so there are no special content flags.
     */
    override fun describeContents(): Int = 0

    companion object {
        /**
         * Type tag for this kind of item; the type field is not checked against it here.
         */
        const val TYPE = "hours"
        /**
         * Used by padding when the JSON omits it.
         */
        val DEFAULT_PADDING = CommonPadding(16, 8)
    }

    /**
     * One line of hours. Any of the three fields may be null, which hides that cell.
     */
    @Parcelize
    data class HourItem(
        @Json(name = "name") val name: String? = null,
        @Json(name = "separator") val separator: String? = null,
        @Json(name = "value") val value: String? = null,
    ) : Parcelable {
        override fun describeContents(): Int = 0
    }
}
