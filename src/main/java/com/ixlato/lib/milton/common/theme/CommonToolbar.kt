/*
 * Holds the parsed toolbar theme and resolves it for Android views. It loads the logo into an
 * `ImageView` through Coil and picks background, text and icon colours, using toolbar colour
 * resources for any field left null.
 */
package com.ixlato.lib.milton.common.theme

import android.content.Context
import android.os.Parcelable
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import coil.Coil
import coil.ImageLoader
import coil.request.Disposable
import coil.request.ImageRequest
import coil.size.Scale
import com.ixlato.lib.milton.common.R
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class CommonToolbar(
    @Json(name = "background_color")
    val backgroundColor: CommonColor? = null,
    @Json(name = "logo_image")
    val logoImage: CommonImage? = null,
    @Json(name = "text_color")
    val textColor: CommonColor? = null,
    @Json(name = "icon_color")
    val iconColor: CommonColor? = null,
    @Transient var showPicker: Boolean = false,
) : Parcelable

/**
 * Loads the logo asynchronously with the app-wide Coil loader, scaled to fill the view. The
 * returned `Disposable` lets the caller cancel the request, for example when the view is recycled.
 */
fun CommonToolbar.loadLogoImage(imageView: ImageView): Disposable {
    val imageUrl = logoImage?.getImageUrl(imageView.context)
    val loader: ImageLoader = Coil.imageLoader(imageView.context)
    val builder = ImageRequest.Builder(imageView.context)
    builder.scale(Scale.FILL)
    return loader.enqueue(builder.data(imageUrl).target(imageView).build())
}

/**
 * Each colour getter returns a packed ARGB int, so these can be passed straight to view setters.
 */
@ColorInt
fun CommonToolbar.getBackgroundColor(context: Context) =
    backgroundColor?.getColor(context) ?: ContextCompat.getColor(context, R.color.dh_color_toolbar)

@ColorInt
fun CommonToolbar.getTextColor(context: Context) =
    textColor?.getColor(context) ?: ContextCompat.getColor(context, R.color.dh_color_toolbar_text)

@ColorInt
fun CommonToolbar.getIconColor(context: Context) =
    iconColor?.getColor(context) ?: ContextCompat.getColor(context, R.color.dh_color_toolbar_accent)
