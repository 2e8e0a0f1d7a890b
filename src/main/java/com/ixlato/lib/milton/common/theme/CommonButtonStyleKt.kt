/*
 * Turns a CommonButtonStyle and caller text into a rendered CommonButton, filling unset style
 * fields from the MaterialTheme button typography, the primary color and CommonShape.DEFAULT.
 */
package com.ixlato.lib.milton.common.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.ixlato.lib.common.action.CommonAction

@Composable
fun CommonButtonStyle.toButtonWithAction(
    modifier: Modifier = Modifier,
    text: String,
    action: CommonAction,
    onClick: (CommonButton, CommonAction) -> Unit
) {
    val commonButton = CommonButton(
        text = CommonText(
            value = text,
            style = this.textStyle ?: MaterialTheme.typography.button.toCommonTextStyle()
        ),
        color = this.color ?: CommonColor(MaterialTheme.colors.primary),
        action = action,
        shape = shape ?: CommonShape.DEFAULT
    )
    // The action passed in is stored on the button and handed back together with it to onClick.
    commonButton.toCompose(modifier, onClick = onClick)
}

@Composable
fun CommonButtonStyle.toButton(
    modifier: Modifier = Modifier,
    text: String,
    onClick: (CommonButton) -> Unit
) {
    val commonButton = CommonButton(
        text = CommonText(
            value = text,
            style = this.textStyle ?: MaterialTheme.typography.button.toCommonTextStyle()
        ),
        color = this.color ?: CommonColor(MaterialTheme.colors.primary),
        shape = shape ?: CommonShape.DEFAULT
    )
    // The button is built without an action, so clicks go through the variant that reports only
    // the button.
    commonButton.toComposeIgnoreAction(modifier, onClick = onClick)
}
