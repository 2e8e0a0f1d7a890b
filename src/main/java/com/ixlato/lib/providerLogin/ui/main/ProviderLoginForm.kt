/*
 * The provider login form: logo, invite code field with its forgot button, NPI field with its
 * forgot button, and the sign-in button, all from the login style. The invite code's keyboard
 * action moves focus to the NPI field; the NPI's clears focus and signs in.
 */
package com.ixlato.lib.providerLogin.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import com.ixlato.lib.milton.common.textfield.toCompose
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.providerLogin.ui.main.ProviderLoginViewModel.ProviderLoginState

/**
 * Draws nothing until loginResponse.screen exists; each field or button is drawn only when the
 * style includes it.
 */
@Composable
internal fun ProviderLoginForm(
    state: ProviderLoginState,
    viewModel: ProviderLoginViewModel,
    focusRequester: FocusRequester,
    focusManager: FocusManager
) {
    val screen = state.loginResponse?.screen ?: return
    // The handlers below hold this holder rather than a state value, so sign-in reads the latest
    // inviteCode and npi even if a handler was created in an earlier composition.
    val stateHolder = rememberUpdatedState(state)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(screen.backgroundColor?.getColorCompose() ?: Color.Transparent)
            .commonSidePadding(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        screen.logo?.toCompose(modifier = Modifier.padding(CommonSize.large))
        // The error flag is always false, so this form never shows field errors. The Next key
        // requests focus from the same focusRequester that is attached to the NPI field below.
        screen.inviteCode?.toCompose(
            modifier = Modifier.fillMaxWidth(),
            fieldValue = state.inviteCode.orEmpty(),
            singleLine = true,
            onFieldChange = ProviderLoginUsernameChange(viewModel),
            isErrorValue = false,
            imeAction = ImeAction.Next,
            keyboardActions = KeyboardActions(onNext = KeyboardFocusRequest(focusRequester))
        )
        // Handlers named for username serve the invite code, and those named for password serve
        // the NPI.
        screen.forgotInviteCodeButton?.toCompose(onClick = ForgotUsernameClick(viewModel))
        // The only field carrying focusRequester, so it is where the invite code's Next key moves
        // focus.
        screen.npi?.toCompose(
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusRequester),
            fieldValue = state.npi.orEmpty(),
            singleLine = true,
            onFieldChange = ProviderLoginPasswordChange(viewModel),
            isErrorValue = false,
            imeAction = ImeAction.Done,
            keyboardActions = KeyboardActions(onDone = KeyboardSignInAction(focusManager, SignInAction(viewModel, stateHolder)))
        )
        screen.forgotNPIButton?.toCompose(onClick = ForgotPasswordClick(viewModel))
        // The button signs in through LoginAuthClick while the keyboard uses SignInAction; both
        // read the same state holder.
        screen.signInButton?.toCompose(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = CommonSize.large),
            onClick = LoginAuthClick(viewModel, stateHolder)
        )
    }
}
