/*
 * Holds one blog entry, draws it as a clickable Compose row of thumbnail, title, optional
 * description and optional date, and writes itself to and from an Android Parcel. Title and
 * description arrive as raw HTML and are turned into plain text on first read; the styled texts
 * are then built from those cleaned values. Parceling writes six strings in declared order, then a
 * 0/1 flag before the optional style, and Creator must read them back in exactly that order.
 */
package com.ixlato.lib.blog.ui.main

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.core.text.parseAsHtml
import com.ixlato.lib.blog.api.models.BlogStyle
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionWeb
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.Image
import com.ixlato.lib.milton.common.theme.defaultPaddingList
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.compose.CommonLazyItem
import kotlinx.parcelize.parcelableCreator

data class BlogDisplayItem(
        val id: String,
        val _title: String?,
        val imageUrl: String?,
        val _description: String?,
        val date: String?,
        val link: String,
        val blogItemStyle: BlogStyle.Screen.BlogItemStyle?,
) : CommonLazyItem, Parcelable {

    /**
     * Unsynchronized lazy, so the first read must not race across threads. A null title becomes an
     * empty string, and line breaks left by the HTML become spaces so the title stays on one line.
     */
    val title: String by lazy(LazyThreadSafetyMode.NONE) {
        _title?.parseAsHtml()?.toString().orEmpty().replace("\n", " ").trim()
    }

    val description: String by lazy(LazyThreadSafetyMode.NONE) {
        _description?.parseAsHtml()?.toString().orEmpty().replace("\n", " ").trim()
    }

    /**
     * Every click on the row sends this action, built from link, to onClick.
     */
    val commonAction: CommonAction by lazy(LazyThreadSafetyMode.NONE) {
        CommonActionWeb.internal(link)
    }

    val commonTitle: CommonText by lazy(LazyThreadSafetyMode.NONE) {
        CommonText(
                title,
                blogItemStyle?.title,
        )
    }

    val commonDescription: CommonText by lazy(LazyThreadSafetyMode.NONE) {
        CommonText(
                description,
                blogItemStyle?.description,
        )
    }

    val commonDate: CommonText by lazy(LazyThreadSafetyMode.NONE) {
        CommonText(
                date,
                blogItemStyle?.date,
        )
    }

    @Composable
    override fun createComposable(
            modifier: Modifier,
            onClick: (CommonAction) -> Unit,
    ) {
        // The click handler is applied before padding, so the padded margin also responds to
        // clicks.
        val rowModifier: Modifier = modifier
                .fillMaxWidth()
                .clickableAction(commonAction, onClick = onClick)
                .padding(defaultPaddingList())
        Row(
                modifier = rowModifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
        ) {
            Image(
                    modifier = Modifier
                            .size(96.dp),
                    request = imageUrl,
                    contentScale = ContentScale.Crop,
                    loading = {
                        CircularProgressIndicator()
                    },
            )
            // Padding on all sides of an empty Spacer leaves a horizontal gap of twice
            // CommonSize.default between image and text.
            Spacer(
                    modifier = Modifier
                            .padding(CommonSize.default),
            )
            Column(
                    modifier = Modifier
                            .fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
            ) {

                // The title is always shown, even when cleanup leaves it empty.
                commonTitle.toCompose()
                // Checks the cleaned text, not the raw HTML, so a description of just "<br>" ends
                // up blank and is skipped.
                description.ifBlank { null }?.let {
                    commonDescription.toCompose()
                }
                // Only null hides the date; an empty string still shows.
                date?.let {
                    commonDate.toCompose()
                }
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(id)
        writeString(_title)
        writeString(imageUrl)
        writeString(_description)
        writeString(date)
        writeString(link)
        // This flag tells Creator whether style data follows in the parcel.
        if (blogItemStyle == null) {
            writeInt(0)
        } else {
            writeInt(1)
            blogItemStyle.writeToParcel(out, flags)
        }
    }

    class Creator : Parcelable.Creator<BlogDisplayItem> {
        /**
         * Reads values in the order writeToParcel wrote them; a null id or link throws at the !!
         * check.
         */
        override fun createFromParcel(parcel: Parcel): BlogDisplayItem = BlogDisplayItem(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                blogItemStyle = if (parcel.readInt() == 0)
                    null
                else
                    parcelableCreator<BlogStyle.Screen.BlogItemStyle>().createFromParcel(parcel),
        )

        override fun newArray(size: Int): Array<BlogDisplayItem?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BlogDisplayItem> = Creator()
    }
}
