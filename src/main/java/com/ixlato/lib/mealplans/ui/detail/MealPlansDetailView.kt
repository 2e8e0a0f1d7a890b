/*
 * Shows the placeholder text for a meal slot that has no entries. It is typed as a LazyItemScope
 * lambda so it can be passed straight in as a lazy list item's content.
 */
package com.ixlato.lib.mealplans.ui.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.mealplans.R

/**
 * The same localized string is both the visible text and the semantics test tag, so editing or
 * translating the string also changes what tests must match.
 */
internal val MealSlotEmptySection: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = stringResource(R.string.mealplans_empty_slot_text),
        modifier = Modifier
            .addSemanticsTestTag(stringResource(R.string.mealplans_empty_slot_text)),
        color = MaterialTheme.colors.onBackground
    )
}
