/*
 * Converts a GozioHistory to a HistoryItem with the same id and name; a null style or sharedStyles
 * leaves the text style null.
 */
@file:JvmName("HistoryItemKt")

package com.ixlato.lib.gozio.ui.sharedcompose.search

import com.ixlato.lib.gozio.api.response.GozioStyle
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.shared.gozio.GozioHistory

fun GozioHistory.toDisplay(style: GozioStyle?): HistoryItem = HistoryItem(
    id = id,
    name = CommonText(
        value = name,
        style = style?.sharedStyles?.historyItemTextStyle
    )
)
