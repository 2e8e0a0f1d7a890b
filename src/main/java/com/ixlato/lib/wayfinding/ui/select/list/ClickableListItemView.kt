/*
 * One row of the wayfinding select lists: its text across the full width, tappable, with a
 * divider below.
 */
package com.ixlato.lib.wayfinding.ui.select.list

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.common.theme.CommonSize

@Composable
internal fun ClickableListItemView(
    modifier: Modifier = Modifier,
    text: String,
    onClick: () -> Unit,
) {
    // The whole row takes the click, padding included, because clickable sits on the full-width
    // column rather than on the text. The caller's modifier comes first in the chain.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = CommonSize.large, vertical = CommonSize.default),
            color = MaterialTheme.colors.onBackground
        )
        // The divider sits inside the clickable column, so it is part of the tapped area, and
        // every row ends with one, the last included.
        Divider()
    }
}
