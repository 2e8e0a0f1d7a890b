/*
 * Maps every list position to a null key, throwing IndexOutOfBoundsException first when the
 * position lies outside items.
 */
package com.ixlato.lib.gozio.ui.sharedcompose

import com.ixlato.lib.milton.compose.CommonLazyItem

private class GozioBottomSheetItemKeyFunction(private val items: List<CommonLazyItem>) :
    (Int) -> Any? {
    override fun invoke(position: Int): Any? {
        // The item is read for its bounds check only; no value is derived from it.
        items[position]
        return null
    }
}
