/*
 * Helpers that turn raw server strings and pixel sizes into Compose values: pxToDp converts with
 * the current density, and parseContentScale / parseAlignmentWithFallback read a content scale or
 * an alignment name lazily ("fit", "crop", "center_start", "topEnd", ... in any case, with or
 * without underscores), falling back when the name is missing or unknown.
 */
package com.ixlato.lib.milton

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.ixlato.lib.milton.common.theme.CommonImage

@Composable
fun pxToDp(px: Int): Dp = with(LocalDensity.current) { px.toDp() }

private fun String.normalizedName() = lowercase().replace("_", "").replace("-", "")

fun parseContentScale(
    contentScale: String?,
    fallback: ContentScale = CommonImage.DEFAULT_IMAGE_CONTENT_SCALE
): Lazy<ContentScale> = lazy(LazyThreadSafetyMode.NONE) {
    when (contentScale?.normalizedName()) {
        "fit" -> ContentScale.Fit
        "crop" -> ContentScale.Crop
        "fillbounds" -> ContentScale.FillBounds
        "fillwidth" -> ContentScale.FillWidth
        "fillheight" -> ContentScale.FillHeight
        "inside" -> ContentScale.Inside
        "none" -> ContentScale.None
        else -> fallback
    }
}

fun parseAlignmentWithFallback(alignment: String?, fallback: Alignment): Lazy<Alignment> =
    lazy(LazyThreadSafetyMode.NONE) {
        when (alignment?.normalizedName()) {
            "topstart" -> Alignment.TopStart
            "topcenter", "top" -> Alignment.TopCenter
            "topend" -> Alignment.TopEnd
            "centerstart", "start" -> Alignment.CenterStart
            "center" -> Alignment.Center
            "centerend", "end" -> Alignment.CenterEnd
            "bottomstart" -> Alignment.BottomStart
            "bottomcenter", "bottom" -> Alignment.BottomCenter
            "bottomend" -> Alignment.BottomEnd
            else -> fallback
        }
    }
