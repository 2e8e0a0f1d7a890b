package com.ixlato.lib.gozio.ui.sharedcompose

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.ixlato.lib.milton.common.theme.CommonSize

/**
 * Object that holds singleton composable lambdas so they are created only once and reused.
 */
internal object ComposableSingletons {

    /**
     * Object that holds singleton composable lambdas for the GozioBottomSheet component.
     */
    internal object GozioBottomSheetKt {
        /**
         * A lazy list item that adds a spacer of [CommonSize.xLarge] height.
         */
        internal val lambda1: @Composable LazyItemScope.() -> Unit = {
            Spacer(Modifier.height(CommonSize.xLarge))
        }
    }
}
