/*
 * Draws a read-only, outlined field that looks like a text input but acts as a button, for values
 * picked elsewhere through onClick. The caller passes the shown value, whether it is in error, and
 * a trailing icon. The outline color and width, the text color and the error caption all come from
 * fieldValue and isErrorValue on each recomposition, so no state is kept apart from the ripple's
 * interaction source.
 */
package com.ixlato.lib.milton.common.textfield

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.ixlato.lib.milton.common.theme.CommonSize

//region Composable
@Composable
internal fun CommonClickableTextField(
    modifier: Modifier = Modifier,
    fieldValue: String?,
    placeholderText: String,
    onClick: () -> Unit,
    trailingIcon: @Composable ((modifier: Modifier) -> Unit),
    isErrorValue: Boolean,
    errorMessage: String
) {
    // Colors come from the current MaterialTheme, so the field follows light and dark themes with
    // no extra parameters.
    val placeholderColor = MaterialTheme.colors.onSurface
        .copy(alpha = ContentAlpha.medium)
    val valueColor = MaterialTheme.colors.onSurface
        .copy(alpha = ContentAlpha.high)
    val focusedFieldColor = MaterialTheme.colors.primary
    val unfocusedFieldColor = MaterialTheme.colors.onSurface
        .copy(alpha = ContentAlpha.medium)
    val errorFieldColor = MaterialTheme.colors.error
    val appBackgroundColor = MaterialTheme.colors.surface
    // Error wins over content: with isErrorValue true, a filled field still gets the error color.
    // Otherwise a null or blank value gets the muted onSurface color and any other value gets
    // primary.
    val fieldOutlineColor = if (isErrorValue) {
        errorFieldColor
    } else if (fieldValue.isNullOrBlank()) {
        unfocusedFieldColor
    } else {
        focusedFieldColor
    }
    // we make the field outline wider when focused
    val fieldOutlineWidth = if (isErrorValue || fieldValue?.isNotBlank() == true) {
        CommonTextFieldBorderWidthFocused
    } else {
        CommonTextFieldBorderWidthUnfocused
    }
    val cornerShapeDp = CommonTextFieldBorderRoundness
    val cornerShape = RoundedCornerShape(cornerShapeDp)

    Column(
        verticalArrangement = Arrangement.spacedBy(CommonSize.small),
        horizontalAlignment = Alignment.Start
    ) {
        // The interaction source is remembered so that press state lasts across recompositions and
        // the ripple can finish its animation.
        val interactionSource = remember { MutableInteractionSource() }
        val ripple = ripple(
            color = focusedFieldColor
        )

        // Order matters here: background and border are applied before clickable, so the ripple is
        // drawn within the same fixed-height, rounded box.
        val mundoModifier = modifier
            .height(MinHeight)
            .background(color = appBackgroundColor, shape = cornerShape)
            .border(
                border = BorderStroke(fieldOutlineWidth, fieldOutlineColor),
                shape = cornerShape
            )
            .clickable(
                indication = ripple,
                interactionSource = interactionSource,
                onClick = onClick
            )
        Box(
            modifier = mundoModifier,
            contentAlignment = Alignment.Center
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = CommonSize.large, end = FieldEndPadding),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f, true) makes the text take all the width the trailing icon leaves, so
                // a long value is cut with an ellipsis and never pushes the icon out of the row.
                Box(
                    modifier = Modifier
                        .weight(1f, true)
                        .align(Alignment.CenterVertically),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = fieldValue ?: placeholderText,
                        modifier = Modifier,
                        color = if (fieldValue == null) placeholderColor else valueColor,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }

                // The icon gets its size and padding from this call, so the slot only has to apply
                // the modifier it is given.
                trailingIcon.invoke(
                    Modifier
                        .padding(
                            start = CommonSize.large,
                            top = CommonSize.large,
                            bottom = CommonSize.large
                        )
                        .size(CommonSize.icon)
                )
            }
        }
        // The caption slides in and out as isErrorValue changes, and the Column's spacing places
        // it below the box.
        AnimatedVisibility(visible = isErrorValue) {
            Text(
                text = errorMessage,
                color = errorFieldColor,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = CommonSize.large),
                style = MaterialTheme.typography.caption
            )
        }
    }
}

/**
 * This is the fixed height applied to the clickable box.
 */
private val MinHeight = 48.dp
private val FieldEndPadding = 12.dp
//endregion
