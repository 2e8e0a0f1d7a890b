/*
 * Describes a remotely configured image read from JSON by Moshi and passed between components as a
 * Parcelable. Callers get the URL for the current theme from getImageUrl. The contentScale
 * property is computed from the raw content_scale string when the object is built.
 *
 * Renders a CommonImage in Jetpack Compose by picking a URL that matches the theme, resolving its
 * content scale and tint, and passing everything to a generic Image composable built on Coil's
 * SubcomposeAsyncImage. Image wraps the async image in a Box whose semantics are replaced by a
 * single state description held in remembered state. Coil's loading, success and error callbacks
 * are wrapped so each one updates that description as well as calling the caller's callback. The
 * request listener forwards only the start event.
 */
package com.ixlato.lib.milton.common.theme

import android.content.Context
import android.os.Parcelable
import androidx.compose.ui.layout.ContentScale
import com.ixlato.lib.milton.common.isDarkMode
import com.ixlato.lib.milton.parseContentScale
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import android.graphics.drawable.Drawable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.stateDescription
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageScope
import coil.request.ErrorResult
import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.size.Scale
import com.ixlato.lib.milton.aspectRatioFromString

@Parcelize
data class CommonImage(
    @Json(name = "light") val _light: String? = null,
    @Json(name = "dark") val _dark: String? = null,
    @Json(name = "tint_color")
    val tint: CommonColor? = null,
    @Json(name = "content_scale") private val _contentScale: String? = null,
    @Json(name = "aspect_ratio") val aspectRatio: String? = null
) : Parcelable {

    /**
     * Uses one URL for both the light and dark variants, so getImageUrl returns it in either
     * theme; aspectRatio stays null.
     */
    constructor(image: String?, tint: CommonColor? = null, contentScale: String? = null) : this(
        image,
        image,
        tint,
        contentScale,
        null
    )

    // Prefers the variant matching the current theme, falling back to the other one.
    fun getImageUrl(context: Context): String {
        // If both variants are null, the result is an empty string, never null.
        return if (context.isDarkMode()) {
            _dark ?: _light
        } else {
            _light ?: _dark
        }.orEmpty()
    }

    /**
     * This value is left out of the parcel, so the delegate rebuilds it from _contentScale after
     * unparceling.
     */
    @IgnoredOnParcel
    val contentScale: ContentScale by parseContentScale(_contentScale)

    companion object {
        // Fit scales the image to lie inside its bounds while keeping its aspect ratio.
        val DEFAULT_IMAGE_CONTENT_SCALE: ContentScale = ContentScale.Fit
    }
}

@Composable
fun CommonImage.getImageUrlCompose(): String {
    // In dark theme _dark is preferred and _light is the fallback; in light theme the order is
    // reversed. If both are null the result is an empty string. For example, dark theme with _dark
    // null and _light "x" returns "x".
    return (if (isSystemInDarkTheme()) _dark ?: _light else _light ?: _dark) ?: ""
}

@Composable
fun SubcomposeAsyncImageScope.DefaultImageLoader() {
    // This default loading content centers a spinner in the image box and wraps it to its own size
    // instead of filling the box.
    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center).wrapContentSize())
}

/**
 * A simple implementation of [SubcomposeAsyncImage] with [Image].
 *
 * @param scale Sets the [ImageRequest.scale].
 * @param contentScale Overrides the ContentScale of the image when not null
 * @param loading Sets the content that is displayed when in Loading Image State.
 * @param error Sets the content that is displayed when in Error State.
 */
@Composable
fun CommonImage.toCompose(
    modifier: Modifier = Modifier,
    imageModifier: BoxScope.() -> Modifier = { Modifier.fillMaxSize() },
    contentScale: ContentScale? = null,
    scale: Scale = DEFAULT_IMAGE_SCALE,
    crossfade: Boolean = DEFAULT_IMAGE_CROSSFADE,
    loading: (@Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit)? = null,
    error: (@Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit))? = null,
    onSuccess: ((AsyncImagePainter.State.Success) -> Unit)? = null,
    overrideTintColor: Color? = null,
    onLoading: ((AsyncImagePainter.State.Loading) -> Unit)? = null,
    onError: ((AsyncImagePainter.State.Error) -> Unit)? = null
) {
    // The content scale comes from the caller's override first, then the image's own contentScale,
    // then the class default. The aspectRatio string sizes the outer modifier.
    Image(
        modifier = modifier.aspectRatioFromString(aspectRatio),
        imageModifier = imageModifier,
        request = getImageUrlCompose(),
        contentScale = contentScale ?: this.contentScale ?: CommonImage.DEFAULT_IMAGE_CONTENT_SCALE,
        scale = scale,
        crossfade = crossfade,
        colorFilter = overrideTintColor?.let {
            // A caller tint replaces the image's own tint. If both are null, no color filter is
            // applied.
            ColorFilter.tint(color = it)
        } ?: tint?.let {
            ColorFilter.tint(color = it.getColorCompose())
        },
        loading = loading,
        error = error,
        onSuccess = onSuccess,
        onLoading = onLoading,
        onError = onError,
    )
}

/**
 * A simple implementation of [SubcomposeAsyncImage] with [Image].
 *
 * @param scale Sets the [ImageRequest.scale].
 * @param loading Sets the content that is displayed when in Loading Image State.
 * @param error Sets the content that is displayed when in Error State.
 * @param onStart Sets the callback for when image loading has started
 * @param onSuccess Sets the callback for when image loading has succeeded
 * @param onError Sets the callback for when image loading has failed
 */
@Composable
fun Image(
    modifier: Modifier = Modifier,
    imageModifier: BoxScope.() -> Modifier = { Modifier.fillMaxSize() },
    request: Any?,
    contentDescription: String? = null,
    requestBuilder: ((ImageRequest.Builder) -> Unit)? = null,
    placeholder: Drawable? = null,
    fallback: Drawable? = null,
    contentScale: ContentScale = ContentScale.Fit,
    scale: Scale = DEFAULT_IMAGE_SCALE,
    crossfade: Boolean = DEFAULT_IMAGE_CROSSFADE,
    colorFilter: ColorFilter? = null,
    onStart: (() -> Unit)? = null,
    loading: (@Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit)? = null,
    error: (@Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit)? = null,
    onSuccess: ((AsyncImagePainter.State.Success) -> Unit)? = null,
    onLoading: ((AsyncImagePainter.State.Loading) -> Unit)? = null,
    onError: ((AsyncImagePainter.State.Error) -> Unit)? = null
) {
    // Current load state, exposed as the accessibility state description
    val mayBeState = remember {
        // The description starts as the Empty text, "Empty Image", until Coil reports a state.
        mutableStateOf(AsyncImagePainter.State.Empty.toDescription())
    }
    // clearAndSetSemantics drops the semantics of the children, including the contentDescription
    // given to SubcomposeAsyncImage. Accessibility services therefore hear only the load state
    // held in mayBeState.
    val modifierWithSemantics = modifier.clearAndSetSemantics {
        stateDescription = mayBeState.value
    }
    Box(
        modifier = modifierWithSemantics,
        contentAlignment = Alignment.TopStart
    ) {
        val context = LocalContext.current

        // The placeholder, fallback, scale and crossfade set here are defaults, because
        // requestBuilder runs after them.
        val imageRequest = ImageRequest.Builder(context)
            .data(request)
            .placeholder(placeholder)
            .fallback(fallback)
            .scale(scale)
            .crossfade(crossfade)
            .listener(
                object : ImageRequest.Listener {
                    // The error, success and cancel hooks do nothing. Those outcomes reach callers
                    // through the painter-state callbacks passed to SubcomposeAsyncImage.
                    override fun onError(request: ImageRequest, result: ErrorResult) {
                    }

                    override fun onSuccess(
                        request: ImageRequest,
                        result: SuccessResult
                    ) {
                    }

                    override fun onCancel(request: ImageRequest) {
                    }

                    // onStart is the only caller callback delivered through the request listener.
                    override fun onStart(request: ImageRequest) {
                        onStart?.invoke()
                    }
                }
            )
            .apply {
                // This runs last, so anything the caller sets, including data or listener,
                // replaces the values above.
                requestBuilder?.invoke(this)
            }.build()

        // imageModifier is evaluated in this Box's scope, so callers can use BoxScope modifiers
        // such as align. The default fills the box.
        val filteredImageModifier = imageModifier(this@Box)

        // The wrapper is remembered with the callback and the state holder as keys, so it is
        // rebuilt only when the caller passes a different callback. The caller's callback runs
        // before the description changes.
        val onLoadingNew = remember(onLoading, mayBeState) {
            { state: AsyncImagePainter.State.Loading ->
                onLoading?.invoke(state)
                mayBeState.value = state.toDescription()
            }
        }

        // Here the description is updated before the caller's callback runs. A success sets it to
        // the empty string.
        val onSuccessNew: (AsyncImagePainter.State.Success) -> Unit = remember(mayBeState, onSuccess) {
            { state: AsyncImagePainter.State.Success ->
                mayBeState.value = state.toDescription()
                onSuccess?.invoke(state)
            }
        }

        // An error sets the description to "Image Load Failed" after the caller's onError has run.
        val onErrorNew = remember(onError, mayBeState) {
            { state: AsyncImagePainter.State.Error ->
                onError?.invoke(state)
                mayBeState.value = state.toDescription()
            }
        }

        SubcomposeAsyncImage(
            model = imageRequest,
            contentDescription = contentDescription,
            imageLoader = Coil.imageLoader(context),
            modifier = filteredImageModifier,
            loading = loading,
            error = error,
            onLoading = onLoadingNew,
            onSuccess = onSuccessNew,
            onError = onErrorNew,
            contentScale = contentScale,
            colorFilter = colorFilter
        )
    }
}

/**
 * By default there is no crossfade, and requests use Scale.FIT.
 */
private const val DEFAULT_IMAGE_CROSSFADE = false
private val DEFAULT_IMAGE_SCALE = Scale.FIT
/**
 * Maps each painter state to the text used as the accessibility state description. Success maps to
 * an empty string, so a loaded image announces no state.
 */
private fun AsyncImagePainter.State.toDescription(): String =
    when (this) {
        is AsyncImagePainter.State.Empty -> "Empty Image"
        is AsyncImagePainter.State.Error -> "Image Load Failed"
        is AsyncImagePainter.State.Loading -> "Loading Image"
        is AsyncImagePainter.State.Success -> ""
    }
