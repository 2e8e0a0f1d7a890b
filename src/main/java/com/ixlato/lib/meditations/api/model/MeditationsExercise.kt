/*
 * Holds one meditation exercise as Moshi maps it from JSON, with every field nullable and
 * defaulting to null so missing keys still parse, and makes it Parcelable through Parcelize. Its
 * toCompose method draws the exercise as a fixed-size rounded card: the thumbnail is cropped to
 * fill the card, darkened towards the bottom, and overlaid with the title. A tap hands the whole
 * exercise back to the caller. Only thumbnailUrl and title feed the card; the other fields are
 * carried for other consumers.
 */
package com.ixlato.lib.meditations.api.model

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.ixlato.lib.meditations.R
import com.ixlato.lib.meditations.ui.pagebuilder.PageBuilderMeditations
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.Image
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * Model that represents the content json returned.
 */
@Parcelize
data class MeditationsExercise(
    @Json(name = "id") val id: String? = null,
    @Json(name = "title") val title: String? = null,
    @Json(name = "image") val thumbnailUrl: String? = null,
    @Json(name = "cover") val coverImageUrl: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "url") val url: String? = null,
    @Json(name = "show_background_tracks") val showBackgroundTracks: Boolean? = null,
    @Json(name = "attribution") val attribution: String? = null,
    @Json(name = "dominant_color") val dominantColor: String? = null,
) : Parcelable {

    /**
     * The caller owns navigation; this card only reports which exercise was tapped through
     * onClick.
     */
    @Composable
    fun toCompose(
        modifier: Modifier = Modifier,
        onClick: (MeditationsExercise) -> Unit,
    ) {
        // Keeps a named reference to the receiver so nested lambdas capture the exercise rather
        // than relying on the receiver inside the Compose scopes.
        val exercise = this
        // The corner radius is read from a dimension resource, so the same card shape can differ
        // by configuration.
        val cornerRadius = dimensionResource(id = R.dimen.meditations_card_corner_radius)
        // Every card gets the same fixed size from PageBuilderMeditations whatever its content, so
        // cards line up in a list or grid.
        Card(
            modifier = modifier.size(PageBuilderMeditations.meditationCardSize),
            shape = RoundedCornerShape(CornerSize(cornerRadius))
        ) {
            // Shadows the parameter with a zero-argument lambda remembered on onClick and
            // exercise, so recomposition reuses it unless one of them changes.
            val onClick = remember(onClick, exercise) { { onClick(exercise) } }
            // BottomCenter alignment puts the title over the bottom of the image, where the
            // gradient is darkest.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(onClick = onClick),
                contentAlignment = Alignment.BottomCenter
            ) {
                // A null thumbnailUrl is passed as an empty string, and the raw URL also serves as
                // the test tag.
                Image(
                    modifier = Modifier
                        .fillMaxSize()
                        .drawWithCache {
                            // Darken the lower part of the image so the title stays readable
                            val bgGradient = Brush.verticalGradient(
                                listOf(Color.Transparent, Color.Black),
                                startY = size.height / 3,
                                endY = size.height
                            )
                            // The gradient lives in drawWithCache, so it is rebuilt only when the
                            // size changes. For a 150 px tall card, the fade starts at 50 px.
                            onDrawWithContent {
                                drawContent()
                                // With Multiply, transparent leaves pixels unchanged and black
                                // turns them black, so the lower two-thirds shade gradually.
                                drawRect(bgGradient, blendMode = BlendMode.Multiply)
                            }
                        }
                        .addSemanticsTestTag(thumbnailUrl),
                    request = thumbnailUrl.orEmpty(),
                    contentScale = ContentScale.Crop,
                    crossfade = true
                )
                // When the title is null, no Text is composed and the card shows only the darkened
                // image.
                title?.let {
                    // onPrimary is used for the text colour because it sits on the dark gradient,
                    // and the title string doubles as its test tag.
                    Text(
                        text = it,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(CommonSize.default)
                            .addSemanticsTestTag(it),
                        color = MaterialTheme.colors.onPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 2
                    )
                }
            }
        }
    }
}
