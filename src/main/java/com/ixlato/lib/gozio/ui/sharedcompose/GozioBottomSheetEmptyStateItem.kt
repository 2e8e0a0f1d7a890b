/*
 * Renders a CommonEmptyState as a full-width lazy-list item body, sending its click to
 * onEmptyStateClearClicked.
 */
package com.ixlato.lib.gozio.ui.sharedcompose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.common.empty.CommonEmptyState
import com.ixlato.lib.milton.common.empty.toComposeable

private class GozioBottomSheetEmptyStateItem(
    private val emptyState: CommonEmptyState,
    private val onEmptyStateClearClicked: () -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Holds no state; the composable is rebuilt from the stored empty state on each
        // composition, so showing a different state needs a new instance.
        emptyState.toComposeable(modifier = Modifier.fillMaxWidth(), onClearClicked = onEmptyStateClearClicked)
    }
}
