/*
 * Describes a list row with an optional title and body text that is built either from JSON via
 * Moshi's field names or from the code-side constructor, and that can be parceled. Padding and
 * visibility are stored as given and resolved on read: padding falls back to a default, and the
 * visibility string is parsed once when the object is created. Rendering goes through
 * createComposable to ListItemTextContentView. Parceling writes the fields in a fixed order that
 * CREATOR reads back in the same order.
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
import com.squareup.moshi.Json

data class ListItemTextContent(
    @Json(name = "type")
    override val type: String? = null,
    @Json(name = "divider")
    override val divider: String? = null,
    @Json(name = "title")
    val title: CommonText? = null,
    @Json(name = "content")
    val content: CommonText? = null,
    @Json(name = "background_color")
    val backgroundColor: CommonColor? = null,
    @Json(name = "padding")
    private val _padding: CommonPadding? = null,
    @Json(name = "visibility_mode")
    private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue,
) : CommonListItem, Parcelable {
    /**
     * Code-side constructor that fixes type to TYPE and defaults padding to DEFAULT_PADDING, while
     * visibility keeps the primary constructor's default.
     */
    constructor(
        divider: String? = null,
        title: CommonText? = null,
        content: CommonText? = null,
        backgroundColor: CommonColor? = null,
        _padding: CommonPadding? = DEFAULT_PADDING,
    ) : this(
        type = TYPE,
        divider = divider,
        title = title,
        content = content,
        backgroundColor = backgroundColor,
        _padding = _padding,
    )

    /**
     * Not written to the parcel, so an item restored by CREATOR has it null.
     */
    override var id: String? = null
        private set

    /**
     * The row itself carries no action; clicks reach onClick only through the content text's
     * clickable HTML rendering.
     */
    override val commonAction: CommonAction?
        get() = null

    /**
     * A null _padding, as when the JSON omits padding, resolves to DEFAULT_PADDING here.
     */
    override val padding: CommonPadding
        get() = _padding ?: DEFAULT_PADDING

    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> {
        return listOf(this)
    }

    /**
     * Parsed once at construction; the raw string, not this value, is what gets parceled and
     * parsed again on restore.
     */
    override val visibilityMode: PageVisibilityMode = PageVisibilityMode.parseVisibilityMode(_visibilityMode)

    @Composable
    override fun createComposable(
        modifier: Modifier,
        onClick: (action: CommonAction) -> Unit,
    ) = ListItemTextContentView(
        modifier = modifier,
        item = this,
        onClick = onClick,
    )

    override fun describeContents() = 0

    // Each nullable parcelable is preceded by a presence flag (0 = null, 1 = present).
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(type)
        out.writeString(divider)
        if (title == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            title.writeToParcel(out, flags)
        }
        if (content == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            content.writeToParcel(out, flags)
        }
        if (backgroundColor == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            backgroundColor.writeToParcel(out, flags)
        }
        if (_padding == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            _padding.writeToParcel(out, flags)
        }
        out.writeString(_visibilityMode)
    }

    companion object {
        const val TYPE = "text_content"
        val DEFAULT_PADDING = CommonPadding(16, 8)

        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<ListItemTextContent> {
            // Reads in exactly the order writeToParcel wrote; a flag of 0 leaves that field null.
            override fun createFromParcel(parcel: Parcel) = ListItemTextContent(
                type = parcel.readString(),
                divider = parcel.readString(),
                title = if (parcel.readInt() != 0) CommonText.CREATOR.createFromParcel(parcel) else null,
                content = if (parcel.readInt() != 0) CommonText.CREATOR.createFromParcel(parcel) else null,
                backgroundColor = if (parcel.readInt() != 0) parcelableCreator<CommonColor>().createFromParcel(parcel) else null,
                _padding = if (parcel.readInt() != 0) parcelableCreator<CommonPadding>().createFromParcel(parcel) else null,
                _visibilityMode = parcel.readString(),
            )

            override fun newArray(size: Int) = arrayOfNulls<ListItemTextContent>(size)
        }
    }
}
