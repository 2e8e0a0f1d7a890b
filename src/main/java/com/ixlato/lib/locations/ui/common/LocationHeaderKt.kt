/*
 * Draws a location header as its name inside a padded box, in the large common typography and the
 * theme's primary colour, tagged for tests by that name. The caller's modifier comes first in the
 * chain and the large padding is added after it, so the padding sits inside whatever size or
 * background the caller set.
 */
@file:JvmName("LocationHeaderKt")

package com.ixlato.lib.locations.ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonTypography

@Composable
internal fun LocationHeaderView(modifier: Modifier, item: LocationHeader) {
    Box(
        modifier = modifier.padding(CommonSize.large)
    ) {
        Text(
            text = item.name,
            style = CommonTypography.large.normal,
            color = MaterialTheme.colors.primary,
            modifier = Modifier.addSemanticsTestTag(item.name)
        )
    }
}
