/*
 * Lays out the header title, then a horizontally scrolling row of cards, then the sub-header
 * title, with both titles resolved from string resources.
 */
@file:JvmName("LibraryContentCardsItemKt")

package com.ixlato.lib.library.coffey.ui.main.adapter

import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ixlato.lib.common.action.CommonAction

@Composable
internal fun LibraryContentCardsView(
    modifier: Modifier = Modifier,
    headerResId: Int,
    subHeaderResId: Int,
    cards: List<LibraryContentCardItem>,
    onClick: (CommonAction) -> Unit
) {
    // The caller's modifier reaches only the two titles, while the row and each card get a plain
    // Modifier.
    LibraryHeaderTitle(modifier, stringResource(headerResId))
    LazyRow(Modifier) {
        items(cards) {
            // Every card shares the same onClick, so its actions go to the caller's handler.
            it.createComposable(Modifier, onClick)
        }
    }
    LibraryHeaderTitle(modifier, stringResource(subHeaderResId))
}
