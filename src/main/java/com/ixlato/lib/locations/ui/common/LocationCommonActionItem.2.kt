/*
 * Draws a location action item as its name in default text style, inset on every side by the large
 * common padding after the caller's modifier.
 */
package com.ixlato.lib.locations.ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.common.theme.CommonSize

@Composable
fun LocationCommonActionItemView(modifier: Modifier, item: LocationCommonActionItem) {
    Box(
        modifier = modifier.padding(CommonSize.large)
    ) {
        Text(item.name)
    }
}
