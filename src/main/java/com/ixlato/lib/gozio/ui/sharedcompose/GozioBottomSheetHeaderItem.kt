/*
 * Renders a list section header as a padded title followed by a divider, usable as a lazy-list
 * item body through its LazyItemScope invoke.
 */
package com.ixlato.lib.gozio.ui.sharedcompose

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.ixlato.lib.milton.common.theme.toCommonTextStyle
import com.ixlato.lib.milton.common.theme.toCompose

private class GozioBottomSheetHeaderItem(
    private val titleOfItems: String,
    private val bottomSheetHeaderSheetTextStyle: CommonTextStyle?
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        CommonText(
            titleOfItems,
            bottomSheetHeaderSheetTextStyle ?: MaterialTheme.typography.h3.toCommonTextStyle()
        ).toCompose(
            modifier = Modifier.padding(GozioBottomSheetDefaults.listContentPadding)
        )
        // Has no padding of its own, unlike the title above it.
        Divider()
    }
}
