/*
 * Click handler that starts login authentication with the pressed button's action, reading the
 * invite code and NPI from the state holder when clicked rather than when constructed.
 */
package com.ixlato.lib.providerLogin.ui.main

import androidx.compose.runtime.State
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.providerLogin.ui.main.ProviderLoginViewModel.ProviderLoginState

internal class LoginAuthClick(
    private val viewModel: ProviderLoginViewModel,
    private val state: State<ProviderLoginState>
) : (CommonButton, CommonAction) -> Unit {
    override fun invoke(button: CommonButton, action: CommonAction) {
        viewModel.onLoginAuth(
            inviteCode = state.value.inviteCode ?: "",
            npi = state.value.npi ?: "",
            action = action
        )
    }

}
