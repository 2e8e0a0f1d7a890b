/*
 * Click handler that ignores which button was pressed and passes only the button's action to the
 * view model's forgot-password handler.
 */
package com.ixlato.lib.providerLogin.ui.main

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.theme.CommonButton

internal class ForgotPasswordClick(
    private val viewModel: ProviderLoginViewModel
) : (CommonButton, CommonAction) -> Unit {
    override fun invoke(button: CommonButton, action: CommonAction) {
        viewModel.onForgotPasswordClicked(
            action = action
        )
    }

}
