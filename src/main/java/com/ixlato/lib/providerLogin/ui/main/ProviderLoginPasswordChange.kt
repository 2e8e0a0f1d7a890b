/*
 * Forwards each password edit from the field straight to the view model.
 */
package com.ixlato.lib.providerLogin.ui.main

internal class ProviderLoginPasswordChange(
    private val viewModel: ProviderLoginViewModel,
) : (String) -> Unit {
    override fun invoke(password: String) {
        viewModel.updatePassword(password)
    }
}
