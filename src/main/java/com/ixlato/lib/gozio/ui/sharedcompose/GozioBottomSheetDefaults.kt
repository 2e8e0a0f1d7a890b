/*
 * Holds shared sizing values for bottom sheets: height fractions of the parent height, and the
 * padding for a sheet's inner content list, taken from CommonSize.
 */
package com.ixlato.lib.gozio.ui.sharedcompose

import androidx.compose.foundation.layout.PaddingValues

import com.ixlato.lib.milton.common.theme.CommonSize

/**
 * These are stateless values that any sheet can read at any time. DEFAULT and EMPTY_STATE are
 * separate constants that both equal 0.8f, so changing one does not change the other.
 */
object GozioBottomSheetDefaults {

    /**
     * Standard heights for bottom sheets as fractions of the available parent height.
     */
    object SheetHeightConstants {
        /**
         * Default height for a bottom sheet, taking up 80% of the available parent height.
         */
        const val DEFAULT = 0.8f


        /**
         * Height for a bottom sheet in its empty state, taking up 80% of the available parent height.
         */
        const val EMPTY_STATE = 0.8f

        /**
         * Full height for a bottom sheet, taking up 100% of the available parent height.
         */
        const val FULL = 1.0f
    }

    /**
     * Standard padding for the inner content list of bottom sheets.
     * Uses horizontal padding from [CommonSize.large] and vertical padding from [CommonSize.default].
     */
    val listContentPadding = PaddingValues(horizontal = CommonSize.large, vertical = CommonSize.default)
}
