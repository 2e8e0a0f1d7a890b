/*
 * Renders the top section's button through toCompose; if topSection or its button is null, the
 * call is skipped.
 */
package com.ixlato.lib.meditations.ui.pagebuilder

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.ixlato.lib.milton.common.theme.toCompose

@Composable
internal fun RowScope.TopSectionButton(meditations: PageBuilderMeditations) {
    meditations.topSection?.button?.toCompose()
}
