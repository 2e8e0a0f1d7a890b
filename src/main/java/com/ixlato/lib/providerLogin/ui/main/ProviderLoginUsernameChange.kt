/*
 * Adapts a string callback to the view model, forwarding each username edit unchanged.
 */
package com.ixlato.lib.providerLogin.ui.main

internal class ProviderLoginUsernameChange(
    private val viewModel: ProviderLoginViewModel,
) : (String) -> Unit {
    override fun invoke(username: String) {
        viewModel.updateUsername(username)
    }
}
