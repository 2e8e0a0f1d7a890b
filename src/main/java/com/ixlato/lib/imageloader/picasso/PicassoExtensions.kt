/*
 * Wraps Picasso image loading for ImageView. Each loader starts an asynchronous load into the view
 * and records the requested source under URL_TAG, so the tag shows which image the view was last
 * asked to display. The fallback variants start no load on null or empty input: they cancel any
 * pending load, set the placeholder or default image directly and clear the tag to null.
 */
package com.ixlato.lib.imageloader.picasso

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.squareup.picasso.Picasso
import java.io.File

/**
 * Used as the setTag key. It is a resource id, which View.setTag with a key requires.
 */
val URL_TAG = R.string.imageloader_picasso_url_tag

fun ImageView.loadUrl(url: String) {
    Picasso.get().load(url).into(this)
    setTag(URL_TAG, url)
}

fun ImageView.loadUrl(url: String, placeholder: Drawable) {
    Picasso.get().load(url).placeholder(placeholder).into(this)
    setTag(URL_TAG, url)
}

fun ImageView.loadUrl(url: String, @DrawableRes placeholderResId: Int) {
    Picasso.get().load(url).placeholder(placeholderResId).into(this)
    setTag(URL_TAG, url)
}

// -1 means no placeholder
fun ImageView.loadUrl(file: File, @DrawableRes placeholderResId: Int = -1) {
    val picassoLoader = Picasso.get().load(file)
    if (placeholderResId != -1) {
        picassoLoader.placeholder(placeholderResId)
    }
    picassoLoader.into(this)
    setTag(URL_TAG, "file://" + file.absoluteFile)
}

fun ImageView.loadUrlOrFallBack(url: String?, @DrawableRes placeholderResId: Int) {
    // An empty string is treated like null: the placeholder becomes the final image and no load
    // starts.
    if (url != null && url.isNotEmpty()) {
        loadUrl(url, placeholderResId)
    } else {
        Picasso.get().cancelRequest(this)
        setImageResource(placeholderResId)
        setTag(URL_TAG, null)
    }
}

fun ImageView.loadUrlOrFallBack(url: String?, placeholder: Drawable) {
    if (url != null && url.isNotEmpty()) {
        loadUrl(url, placeholder)
    } else {
        Picasso.get().cancelRequest(this)
        setImageDrawable(placeholder)
        setTag(URL_TAG, null)
    }
}

fun ImageView.loadFileOrFallBack(imagePath: String?, @DrawableRes placeholderResId: Int) {
    if (imagePath != null && imagePath.isNullOrEmpty().not()) {
        loadUrl("file://${imagePath}", placeholderResId)
    } else {
        Picasso.get().cancelRequest(this)
        setImageResource(placeholderResId)
        setTag(URL_TAG, null)
    }
}

/**
 * JvmOverloads lets Java callers leave out the placeholder, which defaults to the pressed selector
 * color.
 */
@JvmOverloads
fun ImageView.loadWithPlaceholderAndDefault(
    url: String?,
    @DrawableRes defaultResId: Int,
    @DrawableRes placeholderResId: Int = R.color.dh_selector_color_pressed,
) {
    if (url != null && url.isNotEmpty()) {
        // A failed load shows defaultResId as Picasso's error image, so the same image serves for
        // both missing and failed URLs.
        Picasso.get().load(url).placeholder(placeholderResId).error(defaultResId).into(this)
        setTag(URL_TAG, url)
    } else {
        Picasso.get().cancelRequest(this)
        setImageResource(defaultResId)
        setTag(URL_TAG, null)
    }
}
