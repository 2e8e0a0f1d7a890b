/*
 * A second function object that passes each CommonAction straight to the wrapped click callback.
 */
package com.ixlato.lib.pagebuilder.api.response.cards

import com.ixlato.lib.common.action.CommonAction

internal class IconCardClickLambda2(
    private val onClick: (CommonAction) -> Unit,
) : (CommonAction) -> Unit {
    override fun invoke(action: CommonAction) = onClick(action)
}
