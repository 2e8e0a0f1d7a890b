/*
 * Holds one shared composable lambda, with a lazy-list item receiver, that shows the
 * background-sound section title centred across the full width in the theme's h6 style.
 */
package com.ixlato.lib.meditations.ui.player.view

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.ixlato.lib.meditations.R
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.theme.LocalCommonTheme

/**
 * Only the lambda lives here; it reads its colors from composition locals each time it runs, so
 * theme changes show up on recomposition.
 */
internal object ComposableSingletonsMeditationsPlayerViewKt {

    /**
     * The same string resource serves as both the visible text and the semantics test tag, so
     * tests find the title by its localized text.
     */
    internal val backgroundSoundTitle: @Composable LazyItemScope.() -> Unit = {
        Text(
            stringResource(R.string.meditations_background_sound_title_text),
            Modifier
                .fillMaxWidth()
                .addSemanticsTestTag(stringResource(R.string.meditations_background_sound_title_text)),
            // Falls back to the material content color when the theme defines no secondary text color
            LocalCommonTheme.current.textColorSecondary?.getColorCompose() ?: MaterialTheme.colors.onSurface,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.h6,
        )
    }

}
