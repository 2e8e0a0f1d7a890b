/*
 * Fills the native MyChart login column: the app logo, the username and password fields, the
 * Sign In and Create an Account buttons, the passcode and biometric buttons the Epic screen state
 * allows, and the app and library versions. Typed values live in the caller's MyChartLogin holder;
 * every login goes through the Epic login view model.
 */
package com.ixlato.lib.myChartNativeLogin.ui.main

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ixlato.lib.milton.setu.authenication.EpicLoginViewModel
import com.ixlato.lib.milton.setu.authenication.LoginPasscodeDialog

internal fun nativeLoginContent(
    screenState: State<EpicLoginViewModel.ScreenState>,
    @DrawableRes icon: Int,
    nativeLoginScreenState: MutableState<MyChartLogin>,
    epicLoginViewModel: EpicLoginViewModel,
    context: Context,
    listener: LoginPasscodeDialog.Listener,
    nativeLoginViewModel: MyChartNativeLoginViewModel
): LazyListScope.() -> Unit = {
    item {
        Image(painter = painterResource(icon), contentDescription = null)
    }
    item {
        LoginField(
            value = nativeLoginScreenState.value.username,
            onChange = { nativeLoginScreenState.value = nativeLoginScreenState.value.copy(username = it) },
            modifier = Modifier.fillMaxWidth()
        )
    }
    item {
        PasswordField(
            value = nativeLoginScreenState.value.password,
            onChange = { nativeLoginScreenState.value = nativeLoginScreenState.value.copy(password = it) },
            modifier = Modifier.fillMaxWidth()
        )
    }
    item {
        // Sign In only starts a login once both fields hold text.
        Button(
            onClick = {
                val login = nativeLoginScreenState.value
                if (login.isNotEmpty()) {
                    epicLoginViewModel.onUsernameAndPasswordAuth(login.username, login.password)
                }
            },
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            content = ComposableSingletonsMyChartNativeLoginViewKt.lambda_1
        )
    }
    item {
        TextButton(
            onClick = { epicLoginViewModel.onSignUpClicked() },
            content = ComposableSingletonsMyChartNativeLoginViewKt.lambda_2
        )
    }
    if (screenState.value.showPasscodeButton) {
        item {
            TextButton(onClick = { LoginPasscodeDialog(context = context, listener = listener).show() }) {
                Text("Passcode")
            }
        }
    }
    if (screenState.value.showBiometricButton) {
        item {
            TextButton(onClick = { epicLoginViewModel.onBiometricAuth() }) {
                Text("Biometric")
            }
        }
    }
    item {
        Text(nativeLoginViewModel.appVersion)
        Text(nativeLoginViewModel.libraryVersion)
    }
}
