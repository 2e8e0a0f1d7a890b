/*
 * Builds a Compose login screen for a native MyChart sign-in. MyChartNativeLoginView centers
 * NativeLoginScreen, which remembers an Epic screen state and a local MyChartLogin holder. It
 * passes both, with the two view models, the icon, the context and the passcode dialog listener,
 * to nativeLoginContent, which supplies the LazyColumn's items. LoginField and PasswordField hold
 * no text of their own: the caller owns the value and updates it through onChange. getColor turns
 * a color string into a Compose Color.
 */
package com.ixlato.lib.myChartNativeLogin.ui.main

import android.graphics.Color as AndroidColor
import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import com.ixlato.lib.milton.setu.authenication.EpicLoginViewModel
import com.ixlato.lib.milton.setu.authenication.LoginPasscodeDialog
import com.ixlato.lib.mychart.ui.rememberEpicScreenState

/**
 * Only wraps the screen in a full-size Box that centers it, passing every argument through
 * unchanged.
 */
@Composable
fun MyChartNativeLoginView(
    epicLoginViewModel: EpicLoginViewModel,
    nativeLoginViewModel: MyChartNativeLoginViewModel,
    @DrawableRes appLogoRes: Int,
    passcodeDialogListener: LoginPasscodeDialog.Listener

) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        NativeLoginScreen(
            epicLoginViewModel = epicLoginViewModel,
            nativeLoginViewModel = nativeLoginViewModel,
            icon = appLogoRes,
            passcodeDialogListener = passcodeDialogListener
        )
    }
}

@Composable
fun NativeLoginScreen(
    epicLoginViewModel: EpicLoginViewModel,
    nativeLoginViewModel: MyChartNativeLoginViewModel,
    @DrawableRes icon: Int,
    passcodeDialogListener: LoginPasscodeDialog.Listener
) {
    // Screen state derived from the Epic view model, handed on to nativeLoginContent with the
    // other inputs.
    val screenState = rememberEpicScreenState(epicLoginViewModel)
    Surface {
        // With no remember keys, the same MyChartLogin holder survives recompositions and is
        // recreated only when this part of the tree leaves composition.
        val nativeLoginScreenState = remember {
            mutableStateOf(MyChartLogin())
        }

        // Read here, in composable scope, and passed down as a plain value with the other inputs.
        val context = LocalContext.current
        // nativeLoginContent is called on each recomposition of this Surface and returns the
        // LazyListScope builder that fills the column.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 30.dp, vertical = 50.dp),
            verticalArrangement = Arrangement.SpaceEvenly,
            horizontalAlignment = Alignment.CenterHorizontally,

            content = nativeLoginContent(
                screenState = screenState,
                icon = icon,
                nativeLoginScreenState = nativeLoginScreenState,
                epicLoginViewModel = epicLoginViewModel,
                context = context,
                listener = passcodeDialogListener,
                nativeLoginViewModel = nativeLoginViewModel
            )
        )
    }
}

@Composable
fun LoginField(
    value: String,
    onChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String = "Username",
    placeholder: String = "Enter your Login"
) {
    // The focus manager is captured so the Next action can move focus without the caller wiring it
    // up.
    val focusManager = LocalFocusManager.current
    val keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
    // Pressing Next moves focus down to the next focusable field, such as a password field placed
    // below this one.
    val keyboardActions = KeyboardActions(
        onNext = {
            focusManager.moveFocus(FocusDirection.Down)
        }
    )

    OutlinedTextField(
            value = value,
            onValueChange = onChange,
            modifier = modifier,
            label = { Text(text = label) },
            placeholder = { Text(text = placeholder) },
            visualTransformation = VisualTransformation.None,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = true
        )

}

@Composable
fun PasswordField(
    value: String,
    onChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String = "Password",
    placeholder: String = "Enter your Password"
) {
    // The flag starts false and is only read here, so the text stays masked by
    // PasswordVisualTransformation.
    var passwordVisible = remember { mutableStateOf(false) }
    // Password keyboard type with a Done action, since this field is expected to be the last
    // input.
    val keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password,
        imeAction = ImeAction.Done)
    // No custom handler is given, so pressing Done runs no code from this composable.
    val keyboardActions = KeyboardActions()

        OutlinedTextField(
            value = value,
            onValueChange = onChange,
            modifier = modifier,
            label = { Text(text = label) },
            placeholder = { Text(text = placeholder) },
            visualTransformation = if (passwordVisible.value) VisualTransformation.None
            else PasswordVisualTransformation(),
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = true
        )
}

/**
 * Accepts strings that Android's parseColor understands, e.g. "#FF0000" becomes opaque red; an
 * unknown format makes parseColor throw IllegalArgumentException.
 */
fun String.getColor(): Color {
    return Color(AndroidColor.parseColor(this))
}
