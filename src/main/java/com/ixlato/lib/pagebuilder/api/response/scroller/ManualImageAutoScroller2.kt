/*
 * Describes a page component decoded from JSON with Moshi that shows a row of hero items, scrolls
 * through them automatically when enabled, and can be written to and rebuilt from an Android
 * Parcel. The outer class holds the scroller's settings and a list of HeroScrollerLayout items.
 * Each nested item type (Legacy, LeftImage, RightImage) draws one item and parcels its own fields.
 * When rendered, the outer toCompose works out the auto-scroll settings and passes them with the
 * items to ManualImageAutoScrollerView, and item taps are passed upward with this component as
 * their source. Every writeToParcel and its Creator must use the same field order, because values
 * are read back by position.
 */
package com.ixlato.lib.pagebuilder.api.response.scroller

import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.theme.CommonBackground
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.CommonShape
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.commonPadding
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.pagebuilder.compose.HeroScrollerLayout
import com.ixlato.lib.pagebuilder.compose.LegacyScrollerItem
import com.ixlato.lib.pagebuilder.compose.ManualImageAutoScrollerView
import com.squareup.moshi.Json

/**
 * Every field has a default, so a JSON key that is absent decodes to null, or to an empty list for
 * items. The raw visibility string is kept so it can be parceled as it came.
 */
data class ManualImageAutoScroller2(
    @Json(name = "id") override val id: String? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "background") val background: CommonBackground? = null,
    @Json(name = "padding") val padding: CommonPadding? = null,
    @Json(name = "size_ratio") val sizeRatio: String? = null,
    @Json(name = "scroll_time") val scrollTimeSec: Int? = null,
    @Json(name = "indicator_selected_color") val indicatorSelectedColor: CommonColor? = null,
    @Json(name = "indicator_unselected_color") val indicatorUnselectedColor: CommonColor? = null,
    @Json(name = "items") val items: List<HeroScrollerLayout> = emptyList(),
    @Json(name = "visibility_mode")
    private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue,
) : PageProperty {
    /**
     * The scroller itself has no tap action, so this is always null. Only the items carry actions.
     */
    override val commonAction: CommonAction?
        get() = null

    /**
     * Parsed once when the object is built and never parceled. A rebuilt instance parses it again
     * from _visibilityMode.
     */
    override val visibilityMode: PageVisibilityMode =
        PageVisibilityMode.parseVisibilityMode(_visibilityMode)

    /**
     * Item type that shows an image with a caption. type defaults to TYPE, so it is non-null even
     * when the JSON omits it.
     */
    data class Legacy(
        @Json(name = "type") val type: String = TYPE,
        @Json(name = "image") val image: CommonImage? = null,
        @Json(name = "caption") val caption: CommonText? = null,
        @Json(name = "caption_background_color") val captionBackgroundColor: CommonColor? = null,
        @Json(name = "action") override val commonAction: CommonAction? = null,
    ) : HeroScrollerLayout {
        @Composable
        override fun toCompose(modifier: Modifier, onClick: (CommonAction) -> Unit) {
            // Passes onClick through unchanged, so a tap on the item reaches the outer scroller's
            // onItemClick.
            LegacyScrollerItem(
                image = image,
                caption = caption,
                captionBackgroundColor = captionBackgroundColor,
                action = commonAction,
                onClick = onClick,
            )
        }

        override fun describeContents(): Int = 0

        // Writes five values in this order: type, image, caption, captionBackgroundColor,
        // commonAction. Creator.createFromParcel reads them back in the same order.
        override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
            parcel.writeString(type)
            parcel.writeParcelable(image, flags)
            parcel.writeParcelable(caption, flags)
            parcel.writeParcelable(captionBackgroundColor, flags)
            parcel.writeParcelable(commonAction, flags)
        }

        class Creator : Parcelable.Creator<Legacy> {
            /**
             * readString()!! throws if the parcel holds null at this position. writeToParcel
             * always writes the non-null type here. Nested values are loaded with Legacy's class
             * loader.
             */
            override fun createFromParcel(parcel: android.os.Parcel): Legacy =
                Legacy(
                    type = parcel.readString()!!,
                    image = parcel.readParcelable(Legacy::class.java.classLoader),
                    caption = parcel.readParcelable(Legacy::class.java.classLoader),
                    captionBackgroundColor = parcel.readParcelable(Legacy::class.java.classLoader),
                    commonAction = parcel.readParcelable(Legacy::class.java.classLoader),
                )

            override fun newArray(size: Int): Array<Legacy?> = arrayOfNulls(size)
        }

        companion object {
            const val TYPE = "legacy"
            @JvmField val CREATOR: Parcelable.Creator<Legacy> = Creator()
        }
    }

    /**
     * Item type that shows an image beside a title and a description, with the image on the left.
     * It has its own padding and background color.
     */
    data class LeftImage(
        @Json(name = "type") val type: String = TYPE,
        @Json(name = "image") val image: CommonImage? = null,
        @Json(name = "image_shape") val imageShape: CommonShape? = null,
        @Json(name = "title") val title: CommonText? = null,
        @Json(name = "description") val description: CommonText? = null,
        @Json(name = "padding") val padding: CommonPadding? = null,
        @Json(name = "background_color") val backgroundColor: CommonColor? = null,
        @Json(name = "action") override val commonAction: CommonAction? = null,
    ) : HeroScrollerLayout {
        @Composable
        override fun toCompose(modifier: Modifier, onClick: (CommonAction) -> Unit) {
            // The background is applied before the padding, so the color also fills the padded
            // area around the content.
            HorizontalLayoutHero(
                modifier =
                    modifier
                        .backgroundFromCommonColor(backgroundColor)
                        .commonPadding(padding),
                alignment = HeroHorizontalAlignment.Left,
                action = commonAction,
                onClick = onClick,
                image = image,
                title = title,
                description = description,
                imageShape = imageShape,
            )
        }

        override fun describeContents(): Int = 0

        /**
         * Writes eight values: type, image, imageShape, title, description, padding,
         * backgroundColor, commonAction. The Creator below reads them in the same order.
         */
        override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
            parcel.writeString(type)
            parcel.writeParcelable(image, flags)
            parcel.writeParcelable(imageShape, flags)
            parcel.writeParcelable(title, flags)
            parcel.writeParcelable(description, flags)
            parcel.writeParcelable(padding, flags)
            parcel.writeParcelable(backgroundColor, flags)
            parcel.writeParcelable(commonAction, flags)
        }

        class Creator : Parcelable.Creator<LeftImage> {
            /**
             * Reads positionally, so adding a field means inserting it at the matching place in
             * both writeToParcel and here.
             */
            override fun createFromParcel(parcel: android.os.Parcel): LeftImage =
                LeftImage(
                    type = parcel.readString()!!,
                    image = parcel.readParcelable(LeftImage::class.java.classLoader),
                    imageShape = parcel.readParcelable(LeftImage::class.java.classLoader),
                    title = parcel.readParcelable(LeftImage::class.java.classLoader),
                    description = parcel.readParcelable(LeftImage::class.java.classLoader),
                    padding = parcel.readParcelable(LeftImage::class.java.classLoader),
                    backgroundColor = parcel.readParcelable(LeftImage::class.java.classLoader),
                    commonAction = parcel.readParcelable(LeftImage::class.java.classLoader),
                )

            override fun newArray(size: Int): Array<LeftImage?> = arrayOfNulls(size)
        }

        companion object {
            const val TYPE = "left_image"
            @JvmField val CREATOR: Parcelable.Creator<LeftImage> = Creator()
        }
    }

    /**
     * The same fields and parcel layout as LeftImage. Only the alignment passed to
     * HorizontalLayoutHero differs.
     */
    data class RightImage(
        @Json(name = "type") val type: String = TYPE,
        @Json(name = "image") val image: CommonImage? = null,
        @Json(name = "image_shape") val imageShape: CommonShape? = null,
        @Json(name = "title") val title: CommonText? = null,
        @Json(name = "description") val description: CommonText? = null,
        @Json(name = "padding") val padding: CommonPadding? = null,
        @Json(name = "background_color") val backgroundColor: CommonColor? = null,
        @Json(name = "action") override val commonAction: CommonAction? = null,
    ) : HeroScrollerLayout {
        @Composable
        override fun toCompose(modifier: Modifier, onClick: (CommonAction) -> Unit) {
            // The background comes before the padding, as in LeftImage, so the color covers the
            // padded area.
            HorizontalLayoutHero(
                modifier =
                    modifier
                        .backgroundFromCommonColor(backgroundColor)
                        .commonPadding(padding),
                alignment = HeroHorizontalAlignment.Right,
                action = commonAction,
                onClick = onClick,
                image = image,
                title = title,
                description = description,
                imageShape = imageShape,
            )
        }

        override fun describeContents(): Int = 0

        /**
         * Same eight-value order as LeftImage.writeToParcel. The Creator below must mirror it.
         */
        override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
            parcel.writeString(type)
            parcel.writeParcelable(image, flags)
            parcel.writeParcelable(imageShape, flags)
            parcel.writeParcelable(title, flags)
            parcel.writeParcelable(description, flags)
            parcel.writeParcelable(padding, flags)
            parcel.writeParcelable(backgroundColor, flags)
            parcel.writeParcelable(commonAction, flags)
        }

        class Creator : Parcelable.Creator<RightImage> {
            override fun createFromParcel(parcel: android.os.Parcel): RightImage =
                RightImage(
                    type = parcel.readString()!!,
                    image = parcel.readParcelable(RightImage::class.java.classLoader),
                    imageShape = parcel.readParcelable(RightImage::class.java.classLoader),
                    title = parcel.readParcelable(RightImage::class.java.classLoader),
                    description = parcel.readParcelable(RightImage::class.java.classLoader),
                    padding = parcel.readParcelable(RightImage::class.java.classLoader),
                    backgroundColor = parcel.readParcelable(RightImage::class.java.classLoader),
                    commonAction = parcel.readParcelable(RightImage::class.java.classLoader),
                )

            override fun newArray(size: Int): Array<RightImage?> = arrayOfNulls(size)
        }

        companion object {
            const val TYPE = "right_image"
            @JvmField val CREATOR: Parcelable.Creator<RightImage> = Creator()
        }
    }

    /**
     * Only this component's own visibilityMode decides whether it is shown. Its items are not
     * consulted.
     */
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> = listOf(this)

    @Composable
    override fun toCompose(
        modifier: Modifier,
        onFlow: (Mvvm.Flow) -> Unit,
        childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit,
    ) {
        // autoScroll needs a positive scroll time and at least two items. For example,
        // scrollTimeSec = 5 with 3 items gives autoScroll true and intervalMillis 5000. With
        // scrollTimeSec null the interval is 0 and autoScroll is false. With 0 or a negative
        // value, or with only one item, autoScroll is also false. The 1000L makes the product a
        // Long, so a large seconds value cannot overflow Int. The item click drops its second
        // argument and reports this scroller as the source, with no tracker event.
        ManualImageAutoScrollerView(
            heroItems = items,
            background = background,
            indicatorSelectedColor = indicatorSelectedColor,
            indicatorUnselectedColor = indicatorUnselectedColor,
            heroAspectRatio = sizeRatio,
            shouldAutoScroll = scrollTimeSec != null && scrollTimeSec > 0 && items.size > 1,
            autoScrollMillis = (scrollTimeSec ?: 0) * 1000L,
            modifier = modifier,
            onClick = { childAction, _ -> childOnClick(childAction, this@ManualImageAutoScroller2, null) },
        )
    }

    override fun describeContents(): Int = 0

    /**
     * Field order here is the contract with Creator.createFromParcel: id, type, background,
     * padding, sizeRatio, scroll time, the two indicator colors, the item count and items, then
     * the visibility string.
     */
    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(type)
        parcel.writeParcelable(background, flags)
        parcel.writeParcelable(padding, flags)
        parcel.writeString(sizeRatio)
        // Nullable Int: presence flag, then the value when present
        scrollTimeSec?.let {
            // The let block ends with writeInt, which returns Unit and not null. So the elvis
            // branch runs only when scrollTimeSec is null.
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeParcelable(indicatorSelectedColor, flags)
        parcel.writeParcelable(indicatorUnselectedColor, flags)
        // The item count is written first so the reader knows how many items follow. An empty list
        // writes just 0.
        parcel.writeInt(items.size)
        items.forEach { parcel.writeParcelable(it, flags) }
        // Writes the raw string rather than the parsed enum. The constructor parses it again on
        // read.
        parcel.writeString(_visibilityMode)
    }

    class Creator : Parcelable.Creator<ManualImageAutoScroller2> {
        /**
         * Each read consumes the next value in the order writeToParcel produced. Reading out of
         * order would put values into the wrong fields.
         */
        override fun createFromParcel(parcel: android.os.Parcel): ManualImageAutoScroller2 =
            ManualImageAutoScroller2(
                id = parcel.readString(),
                type = parcel.readString(),
                background = parcel.readParcelable(ManualImageAutoScroller2::class.java.classLoader),
                padding = parcel.readParcelable(ManualImageAutoScroller2::class.java.classLoader),
                sizeRatio = parcel.readString(),
                scrollTimeSec =
                    if (parcel.readInt() == 0) {
                        // A presence flag of 0 means writeToParcel saw a null scroll time, and no
                        // value follows.
                        null
                    } else {
                        // A flag of 1 means the next int is the stored scroll time in seconds.
                        parcel.readInt()
                    },
                indicatorSelectedColor = parcel.readParcelable(ManualImageAutoScroller2::class.java.classLoader),
                indicatorUnselectedColor = parcel.readParcelable(ManualImageAutoScroller2::class.java.classLoader),
                items =
                    List(parcel.readInt()) {
                        // Called once per counted item. Each item's own Creator rebuilds it, found
                        // through this class's class loader.
                        parcel.readParcelable<HeroScrollerLayout>(ManualImageAutoScroller2::class.java.classLoader)!!
                    },
                _visibilityMode = parcel.readString(),
            )

        override fun newArray(size: Int): Array<ManualImageAutoScroller2?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * KEY_TYPE equals the JSON key used for the type field of this class and its item types.
         */
        const val TYPE = "manual_image_scroller_2"
        const val KEY_TYPE = "type"

        @JvmField val CREATOR: Parcelable.Creator<ManualImageAutoScroller2> = Creator()
    }
}
