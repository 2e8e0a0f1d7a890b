/*
 * Draws the meditation player's main control: a close button at the top and, centred in the height
 * left below it, a circular play/pause button inside a two-colour progress ring, with an optional
 * pill of progress text underneath. The view keeps no state of its own. The caller passes in the
 * progress fraction, the text and the playing flag, and taps go back out only through the three
 * callbacks.
 */
package com.ixlato.lib.meditations.ui.player.view

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.ixlato.lib.meditations.R
import com.ixlato.lib.milton.circleRippleClickable
import com.ixlato.lib.milton.common.theme.CommonSize

/**
 * The ring is 16dp wider than the 136dp button, which leaves 8dp on each side for the ring to show
 * around the button's edge.
 */
private val ProgressBarSize = 152.dp
private val ProgressBarStrokeWidth = 12.dp
internal val PlayPauseButtonSize = 136.dp
private val PlayPauseButtonSurfaceElevation = 6.dp

@Composable
fun MeditationsPlayerButtonView(
    modifier: Modifier = Modifier,
    currentProgress: Float?,
    currentProgressString: String?,
    isPlaying: Boolean,
    onPlayClick: () -> Unit,
    onPauseClick: () -> Unit,
    onCloseClick: () -> Unit
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        MeditationCloseButtonView(onCloseClick = onCloseClick)

        // weight(1f) gives this Box all the height the close button leaves free, so the controls
        // centre in that space rather than in the whole column.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center        ) {
            Column(
                modifier = Modifier.animateContentSize(),
                verticalArrangement = Arrangement.spacedBy(CommonSize.large),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The two indicators and the button Surface are stacked in this Box, and each
                // later child draws over the earlier ones, so reordering them changes what stays
                // visible.
                Box(
                    modifier = Modifier,
                    contentAlignment = Alignment.Center
                ) {
                    // Mirrored horizontally so the remaining-time track fills the other way
                    CircularProgressIndicator(
                        progress = currentProgress ?: 1f,
                        modifier = Modifier
                            .size(ProgressBarSize)
                            .scale(-1f, 1f),
                        color = colorResource(R.color.meditations_player_controls_background),
                        strokeWidth = ProgressBarStrokeWidth
                    )
                    // This arc shows 1 - progress while the mirrored arc shows progress, so
                    // together they cover the circle exactly. At 0.25 the mirrored arc takes the
                    // last quarter and this arc the first three quarters. With null progress both
                    // arcs are full and this one draws on top, so the whole ring shows in the
                    // foreground colour.
                    CircularProgressIndicator(
                        progress = 1f - (currentProgress ?: 0f),
                        modifier = Modifier.size(ProgressBarSize),
                        color = colorResource(R.color.meditations_player_controls_foreground),
                        strokeWidth = ProgressBarStrokeWidth
                    )

                    Surface(
                        modifier = Modifier.size(PlayPauseButtonSize),
                        shape = CircleShape,
                        elevation = PlayPauseButtonSurfaceElevation
                    ) {
                        // Each content instance is built for one `playing` value, and its click
                        // handler branches on that value. A tap therefore calls pause exactly
                        // while the pause icon is shown, including during the icon transition.
                        AnimatedContent(targetState = isPlaying) { playing ->
                            Icon(
                                imageVector = if (playing) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                                contentDescription = null,
                                modifier = Modifier

                                    .padding(CommonSize.large)
                                    .size(PlayPauseButtonSize)
                                    .circleRippleClickable {
                                        if (playing) onPauseClick.invoke() else onPlayClick.invoke()
                                    },
                                tint = MaterialTheme.colors.primary
                            )
                        }
                    }

                }

                // The pill appears only when the text has a non-whitespace character. The parent's
                // animateContentSize animates the height change when the pill appears or
                // disappears.
                if (!currentProgressString.isNullOrBlank()) {

                        // The Int overload of RoundedCornerShape takes percent, and corners are
                        // clamped to half the shorter side, so 100 gives fully rounded pill ends.
                        Surface(
                            modifier = Modifier.wrapContentSize(),
                            shape = RoundedCornerShape(100),
                            color = colorResource(R.color.meditations_player_controls_background)
                        ) {
                            Text(
                                text = currentProgressString,
                                modifier = Modifier.padding(
                                    horizontal = CommonSize.large,
                                    vertical = CommonSize.default
                                ),
                                color = MaterialTheme.colors.primary,
                                style = MaterialTheme.typography.h5
                            )
                        }

                }

            }
        }

    }
}
