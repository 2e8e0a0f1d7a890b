/*
 * Six composables each build a CommonButton from the caller's text and optional action, choosing
 * the text color from the current MaterialTheme (primary or secondary) and a mode string ("SOLID",
 * "OUTLINE" or "TEXT"). Every one then hands the button to one private helper, which picks a
 * rendering call depending on whether an action was given. Nothing is kept between calls: each
 * recomposition builds a fresh CommonButton and reads the theme colors again.
 */
package com.ixlato.lib.milton.common.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.ixlato.lib.common.action.CommonAction

@Composable
public fun PrimarySolidButton(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    text: CommonText,
    action: CommonAction? = null,
    onClick: (button: CommonButton, action: CommonAction?) -> Unit
) {
    // The color is read from MaterialTheme while composing, so it follows whatever theme encloses
    // the call site. The action is stored on the button and also passed on to the helper
    // separately.
    val button = CommonButton(
        text = text,
        color = CommonColor(MaterialTheme.colors.primary),
        _type = "solid",
        action = action
    )
    // The action is passed separately so the helper can branch on it being null.
    toComposeCheckAction(button, modifier, enabled, action,onClick)
}

@Composable
public fun PrimaryOutlineButton(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    text: CommonText,
    action: CommonAction? = null,
    onClick: (button: CommonButton, action: CommonAction?) -> Unit
) {
    val button = CommonButton(
        text = text,
        color = CommonColor(MaterialTheme.colors.primary),
        _type = "outline",
        action = action
    )
    toComposeCheckAction(button, modifier, enabled, action,onClick)
}

@Composable
public fun PrimaryTextButton(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    text: CommonText,
    action: CommonAction? = null,
    onClick: (button: CommonButton, action: CommonAction?) -> Unit
) {
    val button = CommonButton(
        text = text,
        color = CommonColor(MaterialTheme.colors.primary),
        _type = "text",
        action = action
    )
    toComposeCheckAction(button, modifier, enabled, action, onClick)
}

/**
 * The secondary variants match the primary ones except that the text color comes from
 * MaterialTheme.colors.secondary.
 */
@Composable
public fun SecondarySolidButton(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    text: CommonText,
    action: CommonAction? = null,
    onClick: (button: CommonButton, action: CommonAction?) -> Unit
) {
    val button = CommonButton(
        text = text,
        color = CommonColor(MaterialTheme.colors.secondary),
        _type = "solid",
        action = action
    )
    toComposeCheckAction(button, modifier, enabled, action, onClick)
}

@Composable
public fun SecondaryOutlineButton(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    text: CommonText,
    action: CommonAction? = null,
    onClick: (button: CommonButton, action: CommonAction?) -> Unit
) {
    val button = CommonButton(
        text = text,
        color = CommonColor(MaterialTheme.colors.secondary),
        _type = "outline",
        action = action
    )
    toComposeCheckAction(button, modifier, enabled, action, onClick)
}

@Composable
public fun SecondaryTextButton(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    text: CommonText,
    action: CommonAction? = null,
    onClick: (button: CommonButton, action: CommonAction?) -> Unit
) {
    val button = CommonButton(
        text = text,
        color = CommonColor(MaterialTheme.colors.secondary),
        _type = "text",
        action = action
    )
    toComposeCheckAction(button, modifier, enabled, action, onClick)
}

// Without an action the button is rendered ignoring actions, and clicks report a null action.
@Composable
private fun toComposeCheckAction(
    button: CommonButton,
    modifier: Modifier,
    enabled: Boolean,
    action: CommonAction?,
    onClick: (button: CommonButton, action: CommonAction?) -> Unit
) {
    if (action != null) {
        // onClick is passed through unchanged, so the callee decides which button and action
        // values it reports.
        button.toCompose(
            modifier = modifier,
            enabled = enabled,
            onClick = onClick
        )
    } else {
        // The wrapper fixes the callback's arguments to this button and a null action. For
        // example, SecondaryTextButton with no action produces onClick(button, null) on each
        // click.
        button.toComposeIgnoreAction(
            modifier = modifier,
            enabled = enabled,
            onClick = { onClick(button, null) }
        )
    }
}
