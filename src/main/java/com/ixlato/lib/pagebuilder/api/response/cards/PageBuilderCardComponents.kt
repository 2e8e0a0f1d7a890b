/*
 * Renders a page-builder card's top and bottom sections in Compose, passing button clicks on as a
 * single CommonAction callback. The top row holds an optional title and subtitle beside an
 * optional button; the bottom box centers an optional button.
 */
package com.ixlato.lib.pagebuilder.api.response.cards

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toCompose

@Composable
fun CardTopSection.toCompose(
    modifier: Modifier = Modifier,
    onClick: (CommonAction) -> Unit,
) {
    // Bottom vertical alignment lines the button up with the last line of the text column.
    Row(
        modifier
            .fillMaxWidth()
            .padding(bottom = CommonSize.default),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Bottom,
    ) {
        // Weight 1f gives the text column all width the button leaves, which pushes the button to
        // the row's end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            title?.toCompose()
            subtitle?.toCompose()
        }
        // The button callback's first argument is dropped, so callers receive only the action.
        button?.toCompose(onClick = { _, action -> onClick(action) })
    }
}

@Composable
fun CardBottomSection.toCompose(
    modifier: Modifier,
    onClick: (CommonAction) -> Unit,
) {
    // Only the bottom edge is left unpadded.
    Box(
        modifier = modifier.padding(
            start = CommonSize.default,
            end = CommonSize.default,
            top = CommonSize.default,
        ),
        contentAlignment = Alignment.Center,
    ) {
        button?.toCompose(onClick = { _, action -> onClick(action) })
    }
}
