/*
 * Spacing values for the map selection bottom button, taken from the shared CommonSize scale.
 */
package com.ixlato.lib.gozio.ui.main

import com.ixlato.lib.milton.common.theme.CommonSize

internal object MapSelectionDefaults {

    /**
     * The space above the navigation button.
     */
    val spaceAboveBottomButton = CommonSize.xLarge

    val bottomButtonPadding = CommonSize.default
}
