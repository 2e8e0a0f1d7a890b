/*
 * Holds optional card styling decoded from JSON and renders it as a Material Card, taking each
 * missing value from the theme or a fixed default.
 */
package com.ixlato.lib.milton.common.theme

import android.os.Parcelable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class CardStyle(
    @Json(name = "radius") val radius: Int? = null,
    @Json(name = "elevation") val elevation: Int? = null,
    @Json(name = "background_color") val backgroundColor: CommonColor? = null
) : Parcelable

private val defaultCardElevation = 1.dp

@Composable
fun CardStyle?.toCompose(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // A null receiver or a null field falls back: shape to MaterialTheme.shapes.medium, background
    // to the surface color, and elevation to 1.dp; a radius of 8 gives an 8.dp rounded shape.
    Card(
        modifier = modifier,
        shape = this?.radius?.let { RoundedCornerShape(it.dp) }
            ?: MaterialTheme.shapes.medium,
        backgroundColor = this?.backgroundColor?.getColorCompose() ?: MaterialTheme.colors.surface,
        elevation = (
            this?.elevation?.let { elevation ->
                elevation.dp
            } ?: defaultCardElevation
            ),
        content = content
    )
}
