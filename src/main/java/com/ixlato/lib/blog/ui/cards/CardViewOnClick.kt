/*
 * Wraps a single-action callback and forwards every action to it unchanged.
 */
package com.ixlato.lib.blog.ui.cards

import com.ixlato.lib.common.action.CommonAction

internal class CardViewOnClick(
    private val onClick: (CommonAction) -> Unit
) : (CommonAction) -> Unit {
    override fun invoke(it: CommonAction) {
        onClick(it)
    }
}
