/*
 * Adapts a click callback into a function object that forwards each CommonAction unchanged.
 */
package com.ixlato.lib.pagebuilder.api.response.cards

import com.ixlato.lib.common.action.CommonAction

internal class IconCardClickLambda(
    private val onClick: (CommonAction) -> Unit,
) : (CommonAction) -> Unit {
    override fun invoke(action: CommonAction) = onClick(action)
}
