/*
 * Sign-in callback that needs no button: when invoked it reads the latest state, takes the sign-in
 * action from the login response, and starts login authentication with it.
 */
package com.ixlato.lib.providerLogin.ui.main

import androidx.compose.runtime.State
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.providerLogin.ui.main.ProviderLoginViewModel.ProviderLoginState

internal class SignInAction(
    private val viewModel: ProviderLoginViewModel,
    private val state: State<ProviderLoginState>
) : () -> Unit {
    override fun invoke() {

        // Without a configured sign-in button action, continue to the home screen.
        val action: CommonAction = state.value.loginResponse?.screen?.signInButton?.action
            ?: CommonActionInternalAppLink(
                "internal_app_link",
                "home",
                "push"
            )

        // The same null-to-empty defaults as the button click, so both paths send identical codes
        // and differ only in the action.
        viewModel.onLoginAuth(
            inviteCode = state.value.inviteCode ?: "",
            npi = state.value.npi ?: "",
            action = action
        )
    }

}
