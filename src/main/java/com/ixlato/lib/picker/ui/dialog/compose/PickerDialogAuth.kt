/*
 * Renders the tappable header of a picker dialog: the selected person's or family's profile
 * photos, a right-aligned name label and a drop-down arrow. PickerDialogAuth chooses the photos
 * and the text for the current selection and passes the photos to OverlaidOffsetProfilesImageView.
 * That function emits up to four circular images through createOverlaidOffsetImages and positions
 * them itself in a custom Layout. A single photo is centred in a fixed-width slot, while several
 * are fanned out left to right with earlier ones drawn above later ones.
 */
package com.ixlato.lib.picker.ui.dialog.compose

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import coil.compose.rememberAsyncImagePainter
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.picker.ui.dialog.model.PickerDialogItem
import com.ixlato.lib.picker.ui.dialog.model.PickerType

/**
 * Width of the photo slot, used whether one photo or a stack is shown.
 */
private val customLayoutWidth = 64.dp

@Composable
fun PickerDialogAuth(
    modifier: Modifier,
    selectedPerson: PickerDialogItem?,
    signInText: CommonText?,
    onClick: () -> Unit,
) {
    // CenterEnd pushes the row to the trailing edge of whatever space the caller's modifier
    // provides.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.CenterEnd

    ) {
        // The whole row is one click target, and the unbounded ripple is not clipped to the row's
        // bounds.
        ConstraintLayout(
            Modifier.clickable(
                interactionSource = remember {
                    MutableInteractionSource()
                },
                indication = ripple(
                    bounded = false
                ),
                onClick = onClick
            )
        ) {
            // The constraints chain from the end inward: the arrow ends at the parent's end, the
            // name ends at the arrow's start, and the photos end at the name's start.
            val (icon, name, arrow) = createRefs()

            Icon(
                imageVector = Icons.Default.ArrowDropDown,
                contentDescription = null,
                modifier = Modifier
                    .padding(CommonSize.default)
                    .size(CommonSize.icon)
                    .constrainAs(arrow) {
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        end.linkTo(parent.end)
                    }
            )

            // A null selection falls to the else branch, which then shows no photo and null text.
            if (selectedPerson?.pickerType == PickerType.FAMILY) {
                val familyIcons = selectedPerson?.getProfilePhotos(context = LocalContext.current)
                // The safe call draws nothing when getProfilePhotos returns null, and a null
                // height leaves the height to the incoming constraints.
                familyIcons?.OverlaidOffsetProfilesImageView(
                    modifier = Modifier.constrainAs(icon) {
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        end.linkTo(name.start)
                    },
                    height = null
                )

                // The family label takes its text from customText but its style from signInText.
                CommonText(selectedPerson?.customText, signInText?.style).toCompose(
                    Modifier
                        .padding(start = CommonSize.default)
                        .constrainAs(name) {
                            top.linkTo(parent.top)
                            bottom.linkTo(parent.bottom)
                            end.linkTo(arrow.start)
                        },
                    TextAlign.End
                )
            } else {
                // listOfNotNull turns a missing photo into an empty list, which
                // OverlaidOffsetProfilesImageView draws as nothing.
                listOfNotNull(
                    selectedPerson?.person?.getDisplayPhoto(LocalContext.current)
                ).OverlaidOffsetProfilesImageView(
                    modifier = Modifier.constrainAs(icon) {
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        start.linkTo(parent.start)
                        end.linkTo(name.start)
                    },
                    height = null
                )

                CommonText(
                    selectedPerson?.displayName,
                    selectedPerson?.textStyle
                ).toCompose(
                    Modifier
                        .constrainAs(name) {
                            top.linkTo(parent.top)
                            bottom.linkTo(parent.bottom)
                            end.linkTo(arrow.start)
                        },
                    TextAlign.End
                )
            }
        }
    }
}

/**
 * Emits one white-bordered circular Image per bitmap, at most four, in list order. That order is
 * the order in which the Layout below receives its measurables.
 */
@Composable
private fun createOverlaidOffsetImages(images: List<Bitmap>) {
    images.take(4).forEach {
        val painter = rememberAsyncImagePainter(it)
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier
                .border(CommonSize.micro, Color.White, CircleShape)
                .clip(CircleShape),
        )
    }
}

/**
 * Draws the receiver bitmaps inside the fixed-width slot, with an optional fixed height.
 */
@Composable
fun List<Bitmap>.OverlaidOffsetProfilesImageView(
    modifier: Modifier,
    height: Dp?
) {
    // Returning early on an empty list guarantees that measurables[0] exists in the single-image
    // branch.
    if (this.isEmpty()) return
    // Both branches apply the same width and start padding, and a non-null height only adds a
    // fixed height.
    val mod = height?.let {
        modifier.width(customLayoutWidth)
            .height(height)
            .padding(start = CommonSize.small)
    } ?: run {
        modifier.width(customLayoutWidth)
            .padding(start = CommonSize.small)
    }
    Layout(
        content = { createOverlaidOffsetImages(this) },
        modifier = mod
    ) { measurables, constraints ->
        val imageSizePx = 40.dp.roundToPx()

        layout(constraints.maxWidth, constraints.maxHeight) {
            if (measurables.size > 1) {
                // Images overlap 25px apart; each later one gets a lower z-index.
                var xPos = 0
                var alpha = 1.0f
                // Each child is measured at exactly 40dp square, whatever the size of its bitmap.
                measurables.forEach { measurable ->
                    val placeable = measurable.measure(
                        Constraints.fixed(
                            imageSizePx,
                            imageSizePx
                        )
                    )
                    // The second argument of place is a z-index. With four images the z-indexes
                    // are 1.0, 0.75, 0.5 and 0.25, and the x offsets are 0, 25, 50 and 75 px, so
                    // the first image lies on top. Vertical centring example: maxHeight 120 and
                    // height 80 give y = 20.
                    placeable.place(
                        IntOffset(
                            xPos,
                            (constraints.maxHeight - placeable.height) / 2
                        ),
                        alpha
                    )
                    xPos += 25
                    alpha -= 0.25f

                }
            } else {
                val measurable = measurables[0]
                val placeable = measurable.measure(Constraints.fixed(imageSizePx, imageSizePx))
                // Centres horizontally. For example, maxWidth 100 and imageSizePx 80 give x = 50 -
                // 40 = 10.
                placeable.place(
                    IntOffset(
                        constraints.maxWidth / 2 - imageSizePx / 2,
                        (constraints.maxHeight - placeable.height) / 2
                    )
                )
            }
        }
    }
}
