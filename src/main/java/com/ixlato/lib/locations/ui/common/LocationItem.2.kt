/*
 * Shows a location item as padded, top-start-aligned text of its name, and wraps an item in a
 * location search action typed as a common action.
 */
package com.ixlato.lib.locations.ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.theme.CommonSize

fun LocationItem.toAction(): CommonAction = LocationSearchItemAction.Location(this)

@Composable
fun LocationItemView(modifier: Modifier, item: LocationItem) {
    // Padding is chained after the caller's modifier, so it sits inside any size or background the
    // caller sets.
    Box(modifier.padding(CommonSize.large), contentAlignment = Alignment.TopStart) {
        Text(text = item.name)
    }
}
