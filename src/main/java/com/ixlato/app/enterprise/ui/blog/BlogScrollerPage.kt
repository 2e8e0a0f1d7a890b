/*
 * Represents one page of the blog hero scroller: a single blog item's image, title, tap analytic
 * and action, merged with the scroller-wide crop and caption styling. Pages are built from a
 * BlogDisplayItem plus BlogHomeScrollerProperties and draw themselves through BlogHomeScrollerItem
 * as a HeroScrollerLayout. They can be written to and rebuilt from a Parcel.
 */
package com.ixlato.app.enterprise.ui.blog

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.blog.ui.main.BlogDisplayItem
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.homescreen.analytics.HomeEventAnalytic
import com.ixlato.lib.milton.common.theme.CommonBackground
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.ixlato.lib.pagebuilder.compose.HeroScrollerLayout

data class BlogScrollerPage(
    val crop: Boolean,
    val captionBackground: CommonBackground?,
    val captionTextStyle: CommonTextStyle?,
    val imageUrl: String?,
    val caption: String?,
    val homeTapAnalytic: HomeEventAnalytic,
    override val commonAction: CommonAction?
) : HeroScrollerLayout, Parcelable {

    /**
     * Every page built from the same properties shares their crop and caption styling, and the
     * item's title becomes the caption.
     */
    constructor(displayItem: BlogDisplayItem, properties: BlogHomeScrollerProperties) : this(
        properties.crop,
        properties.captionBackground,
        properties.captionTextStyle,
        displayItem.imageUrl,
        displayItem.title,
        displayItem.homeTapAnalytic,
        displayItem.commonAction
    )

    @Composable
    override fun toCompose(modifier: Modifier, onClick: (CommonAction) -> Unit) {
        // Taps are forwarded to onClick only when the page has a commonAction; a page without one
        // ignores taps.
        BlogHomeScrollerItem(
            modifier = modifier,
            crop = crop,
            captionBackground = captionBackground,
            captionTextStyle = captionTextStyle,
            imageUrl = imageUrl,
            caption = caption,
            onClick = {
                commonAction?.let(onClick)
            }
        )
    }

    override fun describeContents(): Int = 0

    /**
     * Field order here is the wire format: crop as 1 or 0, then the styles, strings, analytic and
     * action. createFromParcel must read in the same order, or fields shift.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (crop) 1 else 0)
        out.writeParcelable(captionBackground, flags)
        out.writeParcelable(captionTextStyle, flags)
        out.writeString(imageUrl)
        out.writeString(caption)
        out.writeParcelable(homeTapAnalytic, flags)
        out.writeParcelable(commonAction, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BlogScrollerPage> = object : Parcelable.Creator<BlogScrollerPage> {

            override fun createFromParcel(source: Parcel): BlogScrollerPage {
                // Any non-zero int reads back as true, matching the 1 written for crop.
                val crop = source.readInt() != 0
                val captionBackground = source.readParcelable<CommonBackground>(BlogScrollerPage::class.java.classLoader)
                val captionTextStyle = source.readParcelable<CommonTextStyle>(BlogScrollerPage::class.java.classLoader)
                val imageUrl = source.readString()
                val caption = source.readString()
                // The constructor requires the analytic, so a null read throws here instead of
                // producing a page.
                val analytic = source.readParcelable<HomeEventAnalytic>(BlogScrollerPage::class.java.classLoader)!!
                val action = source.readParcelable<CommonAction>(BlogScrollerPage::class.java.classLoader)
                return BlogScrollerPage(
                    crop,
                    captionBackground,
                    captionTextStyle,
                    imageUrl,
                    caption,
                    analytic,
                    action
                )
            }

            override fun newArray(size: Int): Array<BlogScrollerPage?> = arrayOfNulls(size)
        }
    }
}
