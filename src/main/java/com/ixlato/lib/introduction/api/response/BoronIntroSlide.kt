/*
 * Models one intro slide parsed from JSON by Moshi, where every field is optional and mapped from
 * a snake_case key, and lets it travel between Android components as a Parcelable. The type string
 * is written first, then ten Parcelable fields in constructor order, and CREATOR reads them back
 * in that same order. At display time toCompose hands the whole slide to BoronItemView.
 * preloadImages can be called beforehand to start loading the slide image through Coil.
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
import com.ixlato.lib.introduction.compose.BoronItemView
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonText
import com.squareup.moshi.Json

/**
 * Boron intro slide type
 */
data class BoronIntroSlide(
    @Json(name = "type")
    private val type: String? = null,
    @Json(name = "title")
    val title: CommonText? = null,
    @Json(name = "body")
    val body: CommonText? = null,
    @Json(name = "image_android")
    val image: CommonImage? = null,
    @Json(name = "button")
    val button: CommonButton? = null,
    @Json(name = "background_color")
    val backgroundColor: CommonColor? = null,
    @Json(name = "bottom_bar_color")
    override val bottomBarColor: CommonColor? = null,
    @Json(name = "active_page_indicator_color")
    override val activePageIndicatorColor: CommonColor? = null,
    @Json(name = "inactive_page_indicator_color")
    override val inactivePageIndicatorColor: CommonColor? = null,
    @Json(name = "active_page_indicator_border_color")
    override val activePageIndicatorBorderColor: CommonColor? = null,
    @Json(name = "inactive_page_indicator_border_color")
    override val inactivePageIndicatorBorderColor: CommonColor? = null,
) : IntroSlide, Parcelable {

    companion object {
        internal const val BORON_TYPE = "boron"

        @JvmField
        val CREATOR = object : Parcelable.Creator<BoronIntroSlide> {
            // Reads must follow exactly the order writeToParcel uses: type, title, body, image,
            // button, background color and then the five bar and indicator colors. Swapping two
            // reads would put a value into the wrong field or fail the cast. A null written by
            // writeParcelable comes back as null here, which matches the nullable defaults.
            override fun createFromParcel(source: Parcel): BoronIntroSlide = BoronIntroSlide(
                source.readString(),
                source.readParcelable(BoronIntroSlide::class.java.classLoader),
                source.readParcelable(BoronIntroSlide::class.java.classLoader),
                source.readParcelable(BoronIntroSlide::class.java.classLoader),
                source.readParcelable(BoronIntroSlide::class.java.classLoader),
                source.readParcelable(BoronIntroSlide::class.java.classLoader),
                source.readParcelable(BoronIntroSlide::class.java.classLoader),
                source.readParcelable(BoronIntroSlide::class.java.classLoader),
                source.readParcelable(BoronIntroSlide::class.java.classLoader),
                source.readParcelable(BoronIntroSlide::class.java.classLoader),
                source.readParcelable(BoronIntroSlide::class.java.classLoader)
            )

            override fun newArray(size: Int): Array<BoronIntroSlide?> = arrayOfNulls(size)
        }
    }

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
        // Only the modifier, this slide and onFinishClick are passed on, so the view draws
        // everything from the fields above.
        BoronItemView(modifier, this, onFinishClick)
    }

    override suspend fun preloadImages(context: Context) {
        // When there is no image, or it gives no URL for this context, nothing is requested.
        this@BoronIntroSlide.image?.getImageUrl(context)?.let {
            val imageRequest = ImageRequest.Builder(context).data(it).build()
            // enqueue starts the load in the background and returns at once, so this suspend call
            // does not wait for the image to finish.
            Coil.imageLoader(context).enqueue(imageRequest)
        }
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(type)
        writeParcelable(title, flags)
        writeParcelable(body, flags)
        writeParcelable(image, flags)
        writeParcelable(button, flags)
        writeParcelable(backgroundColor, flags)
        writeParcelable(bottomBarColor, flags)
        writeParcelable(activePageIndicatorColor, flags)
        writeParcelable(inactivePageIndicatorColor, flags)
        writeParcelable(activePageIndicatorBorderColor, flags)
        writeParcelable(inactivePageIndicatorBorderColor, flags)
    }
}
