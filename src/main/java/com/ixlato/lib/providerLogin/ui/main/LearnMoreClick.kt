/*
 * Click handler that ignores which button was pressed and passes only the button's action to the
 * view model's learn-more handler.
 */
package com.ixlato.lib.providerLogin.ui.main

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.theme.CommonButton

internal class LearnMoreClick(
    private val viewModel: ProviderLoginViewModel
) : (CommonButton, CommonAction) -> Unit {
    override fun invoke(button: CommonButton, action: CommonAction) {
        viewModel.onLearnMoreClicked(
            action = action
        )
    }

}
