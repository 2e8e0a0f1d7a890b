/*
 * Compose Modifier extensions that turn optional inputs into a no-op or fallback modifier, and
 * connect click gestures to CommonAction values. Ratio strings such as "16:9" are parsed into a
 * width-over-height float and applied through aspectRatio. Invalid ratio strings leave the
 * modifier unchanged. clickableAction hands off to combinedClickableAction, which sends tap,
 * long-press and double-tap actions to one handler. Both use composed, so remember and
 * LocalIndication resolve at each call site.
 */
package com.ixlato.lib.milton

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Indication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.material.ripple
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.Role

import com.ixlato.lib.common.action.CommonAction

import timber.log.Timber

/**
 * A null color falls back to fallbackColor, so a background is always applied, transparent by
 * default.
 */
fun Modifier.backgroundNullable(
    color: Color?,
    fallbackColor: Color = Color.Transparent,
    shape: Shape = RectangleShape,
) =
    background(color ?: fallbackColor, shape)

fun Modifier.aspectRatioNullable(ratio: Float?) = if (ratio != null) aspectRatio(ratio) else this

fun Modifier.aspectRatioFromString(ratioAsString: String?) =
    aspectRatioNullable(parseRatioFromString(ratioAsString))

/**
 * The lambda runs with this modifier as receiver, and a null result keeps the original chain.
 */
fun Modifier.optionalModifier(action: Modifier.() -> Modifier?) = action(this) ?: this

fun Modifier.circleRippleClickable(
        iconState: Boolean = true,
        onClick: () -> Unit
) = composed {
    // An unbounded ripple spreads past the element's bounds, and iconState false disables both the
    // click and the ripple.
    Modifier.clickable(
            indication = ripple(bounded = false),
            interactionSource = remember { MutableInteractionSource() },
            enabled = iconState,
            onClick = onClick,
    )
}

/**
 * Returns null for null, empty or malformed input; for example "16:9" gives 16 / 9 ≈ 1.78.
 */
fun parseRatioFromString(ratioAsString: String?): Float? {
    if (ratioAsString.isNullOrEmpty()) {
        return null
    }

    val trimmedImageAR = ratioAsString ?: ""
    val ratioParts = trimmedImageAR.split(":")
    // Parts after the second are ignored, so "4:3:2" yields 4 / 3.
    val startRatio: Float? = ratioParts.getOrNull(0)?.toFloatOrNull()
    val endRatio: Float? = ratioParts.getOrNull(1)?.toFloatOrNull()

    // validate input to not crash client
    val isValid =
        startRatio != null &&
                endRatio != null &&
                startRatio > 0 &&
                endRatio > 0
    // Both parts must be positive so the division never divides by zero and the ratio is never
    // 0f.
    if (!isValid) {
        Timber.d("Invalid ratio $ratioAsString")
        return null
    }

    // set ratio
    return startRatio!! / endRatio!!
}

fun Modifier.clickableAction(
    action: CommonAction?,
    indication: Indication? = null,
    onClick: ((CommonAction) -> Unit)?
): Modifier = composed {
    // With no action or no handler, the modifier is returned unchanged and gets no click behavior.
    if (action == null || onClick == null) {
        this
    } else this.combinedClickableAction(
        indication = indication ?: LocalIndication.current,
        action = action,
        actionHandler = onClick,
    )
}

@OptIn(ExperimentalFoundationApi::class)
fun Modifier.combinedClickableAction(
    interactionSource: MutableInteractionSource? = null,
    indication: Indication? = null,
    enabled: Boolean = true,
    onClickLabel: String? = null,
    role: Role? = null,
    onLongClickLabel: String? = null,
    longClickAction: CommonAction? = null,
    doubleClickAction: CommonAction? = null,
    action: CommonAction? = null,
    actionHandler: (CommonAction) -> Unit
) = composed {
    // Long-press and double-tap handlers are built only when their action is non-null. A plain tap
    // is always clickable but does nothing without an action.
    combinedClickable(
        interactionSource = interactionSource ?: remember { MutableInteractionSource() },
        indication = indication,
        enabled = enabled,
        onClickLabel = onClickLabel,
        role = role,
        onLongClickLabel = onLongClickLabel,
        onLongClick = longClickAction?.let { longClick -> { actionHandler(longClick) } },
        onDoubleClick = doubleClickAction?.let { doubleClick -> { actionHandler(doubleClick) } },
        onClick = {
            action?.let { actionHandler(it) }
        },
    )
}
