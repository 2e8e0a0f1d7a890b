/*
 * Lets Compose transitions animate FontWeight by treating the weight as one float channel. The
 * converter maps a weight to a one-dimensional vector and back, truncating fractions on the way
 * back (for example 550.7 becomes 550). animateFontWeight passes this converter, with the caller's
 * spec, label and per-state target, to Transition.animateValue.
 */
package com.ixlato.lib.milton.compose

import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.animation.core.animateValue
import androidx.compose.animation.core.spring
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight

/**
 * A converter instance that converts [FontWeight] to [AnimationVector1D] and vice versa.
 */
public val FontWeightConverter: TwoWayConverter<FontWeight, AnimationVector1D> =
    TwoWayConverter(
        convertToVector = { AnimationVector(it.weight.toFloat()) },
        convertFromVector = { FontWeight(it.value.toInt()) }
    )

/**
 * Creates a [FontWeight] animation as part of this transition, using the weight of each state
 * given by [targetValueByState].
 */
@Suppress("PrimitiveInCollection")
@Composable
public fun <S> Transition<S>.animateFontWeight(
    transitionSpec: @Composable Transition.Segment<S>.() -> FiniteAnimationSpec<FontWeight> = {
        spring()
    },
    label: String = "FontWeightAnimation",
    targetValueByState: @Composable (state: S) -> FontWeight
): State<FontWeight> {
    // remember keeps the same converter reference across recompositions.
    val fontWeightConverter = remember { FontWeightConverter }
    // The returned State is updated each frame while the transition moves between states.
    return animateValue(fontWeightConverter, transitionSpec, label, targetValueByState)
}
