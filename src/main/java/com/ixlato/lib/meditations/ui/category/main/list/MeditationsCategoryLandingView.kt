/*
 * Shows one fixed caption from a string resource on the category landing screen, placed by the
 * caller's modifier.
 */
package com.ixlato.lib.meditations.ui.category.main.list

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import com.ixlato.lib.meditations.R
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.theme.LocalCommonTheme

@Composable
fun MeditationCategoryLandingView(modifier: Modifier) {
    // The test tag is the resolved caption, so it follows the device language; the color falls
    // back to onBackground without a theme secondary color.
    Text(
        modifier = modifier
            .addSemanticsTestTag(stringResource(R.string.meditations_category_landing_view_caption_text)),
        text = stringResource(R.string.meditations_category_landing_view_caption_text),
        color = LocalCommonTheme.current.textColorSecondary?.getColorCompose()
            ?: MaterialTheme.colors.onBackground,
        fontSize = 16.sp,
        lineHeight = 24.sp
    )
}
