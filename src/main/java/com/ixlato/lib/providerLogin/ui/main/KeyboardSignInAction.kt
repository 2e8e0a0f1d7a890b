/*
 * Keyboard-action callback that clears focus before running the supplied sign-in callback, so no
 * field stays focused while sign-in proceeds.
 */
package com.ixlato.lib.providerLogin.ui.main

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager

internal class KeyboardSignInAction(
    private val focusManager: FocusManager,
    private val onSignInAction: () -> Unit,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        focusManager.clearFocus()
        onSignInAction()
    }

}
