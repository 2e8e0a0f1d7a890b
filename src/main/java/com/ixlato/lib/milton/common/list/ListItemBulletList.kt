/*
 * Models a bullet-list content item that Moshi builds from JSON and that can be passed around as a
 * Parcelable. Raw JSON fields stay private and are exposed through CommonListItem properties that
 * fill in defaults: padding falls back to DEFAULT_PADDING, items become CommonText objects sharing
 * listItemTextStyle, and the visibility string is parsed into a PageVisibilityMode. writeToParcel
 * and CREATOR must write and read the same fields in the same order. Drawing is handed to
 * ListItemBulletListView.
 *
 * Renders an optional title followed by a vertical list of bulleted rows, each with clickable HTML
 * text. ListItemBulletListView draws the outer column with the item's background colour and
 * padding, then wraps each entry in BulletListItem, which puts a bullet column beside a content
 * column. Clicks inside entry text reach the caller's onClick as CommonAction values.
 */
package com.ixlato.lib.milton.common.list

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.squareup.moshi.Json
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.commonPadding
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toComposeWithClickableHtml

data class ListItemBulletList(
    @field:Json(name = "type") override val type: String? = null,
    @Json(name = "divider") private val _divider: String? = null,
    @field:Json(name = "title") val title: CommonText? = null,
    @field:Json(name = "bullet_list_item_text_style") val listItemTextStyle: CommonTextStyle? = null,
    @Json(name = "items") private val _items: List<String>? = null,
    @field:Json(name = "background_color") val backgroundColor: CommonColor? = null,
    @Json(name = "padding") private val _padding: CommonPadding? = null,
    @Json(name = "visibility_mode") private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue
): CommonListItem, Parcelable {
    companion object {
        const val TYPE = "text_content_bullet_list"

        /**
         * Used whenever _padding is null, whether the item came from JSON or from a parcel.
         */
        val DEFAULT_PADDING = CommonPadding(16, 16, 8, 8)

        @JvmField
        val CREATOR = object : Parcelable.Creator<ListItemBulletList> {
            // Nullable parcelables are preceded by a 0/1 presence marker
            override fun createFromParcel(parcel: Parcel) = ListItemBulletList(
                type = parcel.readString(),
                _divider = parcel.readString(),
                title = if (parcel.readInt() == 0) null else CommonText.CREATOR.createFromParcel(parcel),
                listItemTextStyle = if (parcel.readInt() == 0) null else parcelableCreator<CommonTextStyle>().createFromParcel(parcel),
                _items = parcel.createStringArrayList(),
                backgroundColor = if (parcel.readInt() == 0) null else parcelableCreator<CommonColor>().createFromParcel(parcel),
                _padding = if (parcel.readInt() == 0) null else parcelableCreator<CommonPadding>().createFromParcel(parcel),
                _visibilityMode = parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<ListItemBulletList?>(size)
        }
    }

    /**
     * id is not written to the parcel, so an instance rebuilt by CREATOR has a null id.
     */
    override var id: String? = null
        private set

    /**
     * Built on first access and then cached. The NONE mode adds no locking, so only read this from
     * one thread. For example, items ["a", "b"] become two CommonText values that share the same
     * style, and a null list becomes an empty list.
     */
    val items: List<CommonText> by lazy(LazyThreadSafetyMode.NONE) {
        _items?.map { item ->
            CommonText(item, listItemTextStyle)
        } ?: emptyList()
    }

    /**
     * Parsed once, when the object is constructed, from the raw string that is kept for parceling.
     */
    override val visibilityMode: PageVisibilityMode = PageVisibilityMode.parseVisibilityMode(_visibilityMode)

    /**
     * The item reports itself as the only property that affects page visibility.
     */
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> = listOf(this)

    override val divider: String?
        get() = _divider

    override val padding: CommonPadding
        get() = _padding ?: DEFAULT_PADDING

    /**
     * Always null, so the item as a whole has no tap action. The onClick callback is still passed
     * on to the view.
     */
    override val commonAction: CommonAction?
        get() = null

    @Composable
    override fun createComposable(modifier: Modifier, onClick: (CommonAction) -> Unit) {
        ListItemBulletListView(modifier, this, onClick)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeString(type)
            writeString(_divider)
            if (title != null) {
                writeInt(1)
                title.writeToParcel(out, flags)
            } else {
                writeInt(0)
            }
            if (listItemTextStyle != null) {
                writeInt(1)
                listItemTextStyle.writeToParcel(out, flags)
            } else {
                writeInt(0)
            }
            // A null list is written with its own marker, and createStringArrayList reads that
            // back as null, so _items keeps its null state.
            writeStringList(_items)
            if (backgroundColor != null) {
                writeInt(1)
                backgroundColor.writeToParcel(out, flags)
            } else {
                writeInt(0)
            }
            if (_padding != null) {
                writeInt(1)
                _padding.writeToParcel(out, flags)
            } else {
                writeInt(0)
            }
            // This is the last field written and must stay the last one read in createFromParcel.
            writeString(_visibilityMode)
        }
    }
}

/**
 * Lays out one row with the bullet string on the left and any composable content on the right,
 * both top-aligned so multi-line content starts level with the bullet.
 */
@Composable
private fun BulletListItem(
    modifier: Modifier = Modifier,
    bulletString: String = "•",
    content: @Composable () -> Unit
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
        modifier = modifier
    ) {
        // Only end padding is set, which makes the gap between bullet and content.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.padding(
                start = 0.dp,
                top = 0.dp,
                end = CommonSize.small,
                bottom = 0.dp
            )
        ) {
            Text(text = bulletString)
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.fillMaxHeight()
        ) {
            content()
        }
    }
}

@Composable
fun ListItemBulletListView(
    modifier: Modifier,
    item: ListItemBulletList,
    onClick: (CommonAction) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier
            .fillMaxSize()
            .backgroundFromCommonColor(item.backgroundColor)
            .commonPadding(item.padding)
    ) {
        // A null title renders nothing, so the list starts at its first bullet.
        item.title?.toCompose()
        // Every row gets small bottom spacing except the last, so no gap trails the list; with
        // three entries, indices 0 and 1 get CommonSize.small and index 2 gets CommonSize.zero.
        item.items.forEachIndexed { index, it ->
            BulletListItem(
                Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 0.dp,
                        top = 0.dp,
                        end = 0.dp,
                        bottom = if (index == item.items.size - 1) CommonSize.zero else CommonSize.small
                    ),
                content = {
                    it.toComposeWithClickableHtml(onClick = onClick)
                })
        }

    }
}
