/*
 * Computes, each time it is called, how much height a bottom button takes up, as a reusable
 * function object that reads the measured button size when invoked rather than when built.
 */
package com.ixlato.lib.gozio.ui.main

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

/**
 * Custom lambda class to replace:
 *
 * {
 *     if (detailParams.bottomButton != null)
 *         getBottomButtonSpacerHeight(density, sizeOfBottomButton.height)
 *     else 0.dp
 * }
 */
internal class SpaceTakenUpByBottomButtonLambda(
    private val density: Density,
    private val sizeOfBottomButton: MutableState<IntSize>,
    private val detailParams: GozioMainDetailParams,
) : () -> Dp {
    override fun invoke(): Dp {
        // The spacer height is always computed first, then kept only if a bottom button is set;
        // otherwise the result falls back to 0.dp.
        return getBottomButtonSpacerHeight(density, sizeOfBottomButton.value.height).takeIf {
            detailParams.bottomButton != null
        } ?: 0.dp
    }
}
