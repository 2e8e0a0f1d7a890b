/*
 * Renders the header of one meditation category: its name and description stacked on the left, and
 * a show-all text button on the right that passes the same category back through onShowAllClick. A
 * null name or description shows as empty text.
 */
package com.ixlato.lib.meditations.ui.category.main.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.ixlato.lib.meditations.R
import com.ixlato.lib.meditations.api.model.MeditationsCategory
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.LocalCommonTheme

@Composable
fun MeditationCategoryHeaderView(
    modifier: Modifier = Modifier,
    category: MeditationsCategory,
    onShowAllClick: (MeditationsCategory) -> Unit
) {
    // Top alignment keeps the button level with the title's first line when the description wraps
    // over several lines.
    Row(
        modifier = modifier.padding(horizontal = CommonSize.default),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The weight gives this column only the width left after the button is measured, so long
        // text wraps instead of squeezing the button out of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // When the common theme defines no secondary text color, the Material onSurface color
            // is used instead.
            Text(
                modifier = Modifier.addSemanticsTestTag(category.name),
                text = category.name.orEmpty(),
                color = LocalCommonTheme.current.textColorSecondary?.getColorCompose()
                    ?: MaterialTheme.colors.onSurface,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                modifier = Modifier.addSemanticsTestTag(category.description),
                text = category.description.orEmpty(),
                color = LocalCommonTheme.current.textColorSecondary?.getColorCompose()
                    ?: MaterialTheme.colors.onSurface,
                fontSize = 16.sp
            )
        }
        // The lambda captures the category this header was composed with, so the callback receives
        // that same object.
        TextButton(onClick = { onShowAllClick(category) }) {
            Text(
                modifier = Modifier.addSemanticsTestTag(stringResource(R.string.meditations_show_all_text)),
                text = stringResource(R.string.meditations_show_all_text),
                color = MaterialTheme.colors.primaryVariant,
                fontSize = 16.sp
            )
        }
    }
}
