/*
 * Models an intro slide described by JSON, with images, texts, a next button and page-indicator
 * colors, and lets that slide be drawn in Compose and passed across Android parcels. Moshi fills
 * the nullable constructor fields from the JSON keys. toCompose hands the whole object to
 * CarbonItemView to draw. preloadImages warms Coil's cache ahead of display. The Parcel
 * constructor and writeToParcel must stay in step field by field, because parceling is positional.
 */
package com.ixlato.lib.introduction.api.response

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import coil.Coil
import coil.compose.AsyncImagePainter
import coil.request.ImageRequest
import com.ixlato.lib.introduction.api.IntroSlide
import com.ixlato.lib.introduction.compose.CarbonItemView
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonText
import com.squareup.moshi.Json

/**
 * Every field defaults to null, so a JSON object missing any key still deserializes and the view
 * must cope with absent parts.
 */
data class CarbonIntroSlide(
    @Json(name = "type") private val type: String? = null,
    @Json(name = "top_image") val topImage: CommonImage? = null,
    @Json(name = "close_icon") val closeIcon: CommonImage? = null,
    @Json(name = "icon") val icon: CommonImage? = null,
    @Json(name = "title") val title: CommonText? = null,
    @Json(name = "subtitle") val subtitle: CommonText? = null,
    @Json(name = "next_button") val nextButton: CommonButton? = null,
    @Json(name = "active_page_indicator_color") override val activePageIndicatorColor: CommonColor? = null,
    @Json(name = "inactive_page_indicator_color") override val inactivePageIndicatorColor: CommonColor? = null,
    @Json(name = "bottom_bar_color") override val bottomBarColor: CommonColor? = null,
    @Json(name = "active_page_indicator_border_color") override val activePageIndicatorBorderColor: CommonColor? = null,
    @Json(name = "inactive_page_indicator_border_color") override val inactivePageIndicatorBorderColor: CommonColor? = null
) : IntroSlide, Parcelable {
    /**
     * Declared in the body rather than the constructor, so it is always true, never read from JSON
     * or a parcel, and left out of equals, hashCode and copy.
     */
    override val hasTransparentStatusBar: Boolean = true

    /**
     * Reads the type string first and then eleven parcelables, in exactly the order writeToParcel
     * writes them. The class's own class loader lets the nested theme types be resolved.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readParcelable(CarbonIntroSlide::class.java.classLoader),
        parcel.readParcelable(CarbonIntroSlide::class.java.classLoader),
        parcel.readParcelable(CarbonIntroSlide::class.java.classLoader),
        parcel.readParcelable(CarbonIntroSlide::class.java.classLoader),
        parcel.readParcelable(CarbonIntroSlide::class.java.classLoader),
        parcel.readParcelable(CarbonIntroSlide::class.java.classLoader),
        parcel.readParcelable(CarbonIntroSlide::class.java.classLoader),
        parcel.readParcelable(CarbonIntroSlide::class.java.classLoader),
        parcel.readParcelable(CarbonIntroSlide::class.java.classLoader),
        parcel.readParcelable(CarbonIntroSlide::class.java.classLoader),
        parcel.readParcelable(CarbonIntroSlide::class.java.classLoader)
    )

    @Composable
    override fun toCompose(
        modifier: Modifier,
        slideNumber: Int,
        onNextClick: () -> Unit,
        onFinishClick: () -> Unit,
        onImageLoading: (AsyncImagePainter.State.Loading) -> Unit,
        onImageSuccess: (AsyncImagePainter.State.Success) -> Unit,
        onImageError: (AsyncImagePainter.State.Error) -> Unit
    ) {
        // Passing this lets the view read every field directly, while the callbacks are forwarded
        // unchanged.
        CarbonItemView(
            modifier = modifier,
            item = this,
            onNextClick = onNextClick,
            onFinishClick = onFinishClick,
            onImageLoading = onImageLoading,
            onImageSuccess = onImageSuccess,
            onImageError = onImageError
        )
    }

    /**
     * Only the top image is preloaded, and nothing is requested when topImage or its resolved URL
     * is null. enqueue does not wait, so this returns before the image has loaded.
     */
    override suspend fun preloadImages(context: Context) {
        topImage?.getImageUrl(context)?.let {
            ImageRequest.Builder(context).data(it).build()
        }?.run {
            Coil.imageLoader(context).enqueue(this)
        }
    }

    /**
     * Adding or reordering a field here requires the same change in the Parcel constructor, or
     * every later field is read into the wrong slot.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeParcelable(topImage, flags)
        parcel.writeParcelable(closeIcon, flags)
        parcel.writeParcelable(icon, flags)
        parcel.writeParcelable(title, flags)
        parcel.writeParcelable(subtitle, flags)
        parcel.writeParcelable(nextButton, flags)
        parcel.writeParcelable(activePageIndicatorColor, flags)
        parcel.writeParcelable(inactivePageIndicatorColor, flags)
        parcel.writeParcelable(bottomBarColor, flags)
        parcel.writeParcelable(activePageIndicatorBorderColor, flags)
        parcel.writeParcelable(inactivePageIndicatorBorderColor, flags)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val CARBON_TYPE = "carbon"

        @JvmField
        val CREATOR = object : Parcelable.Creator<CarbonIntroSlide> {
            override fun createFromParcel(parcel: Parcel): CarbonIntroSlide {
                return CarbonIntroSlide(parcel)
            }

            // The array starts as nulls for the caller to fill.
            override fun newArray(size: Int): Array<CarbonIntroSlide?> {
                return arrayOfNulls(size)
            }
        }
    }
}
