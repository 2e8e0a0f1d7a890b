/*
 * Keyboard-action callback that moves focus to the field bound to the given requester and ignores
 * the action scope.
 */
package com.ixlato.lib.providerLogin.ui.main

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusRequester

internal class KeyboardFocusRequest(
    private val focusRequester: FocusRequester,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        focusRequester.requestFocus()
    }

}
