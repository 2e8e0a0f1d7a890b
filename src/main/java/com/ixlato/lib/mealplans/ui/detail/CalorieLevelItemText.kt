/*
 * Draws one calorie-level label inside a Row, coloured with the theme's onBackground colour.
 */
package com.ixlato.lib.mealplans.ui.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.ixlato.lib.milton.common.addSemanticsTestTag

internal class CalorieLevelItemText(
    private val calorieLevel: String,
) : @Composable RowScope.() -> Unit {

    @Composable
    override fun invoke(scope: RowScope) {
        Text(
            text = calorieLevel,
            modifier = Modifier.addSemanticsTestTag(calorieLevel),
            color = MaterialTheme.colors.onBackground
        )
    }
}
