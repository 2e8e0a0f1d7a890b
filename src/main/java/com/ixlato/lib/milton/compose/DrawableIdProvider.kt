/*
 * Supplies two drawable resource ids, one dark and one light, as parameters for Compose previews.
 */
package com.ixlato.lib.milton.compose

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import com.ixlato.lib.milton.common.R

class DrawableIdProvider : PreviewParameterProvider<Int> {
    override val values: Sequence<Int> = sequenceOf(
            R.drawable.bp2_ic_check_normal_dark,
            R.drawable.bp2_ic_check_normal_light
    )
}
