/*
 * Shows an optional version text above an optional library text. Both are centered horizontally,
 * with CommonSize.default spacing between them.
 */
package com.ixlato.lib.login.ui.sharedui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.toCompose

@Composable
fun VersionTextSection(
    modifier: Modifier = Modifier,
    versionCommonText: CommonText? = null,
    libraryCommonText: CommonText? = null
) = Column(
    modifier = modifier,
    verticalArrangement = Arrangement.spacedBy(CommonSize.default),
    horizontalAlignment = Alignment.CenterHorizontally
) {
    // Each text is rendered only when it is non-null. spacedBy adds gaps only between children
    // that are emitted, so a single text gets no gap.
    versionCommonText?.run { toCompose() }
    libraryCommonText?.run { toCompose() }
}
