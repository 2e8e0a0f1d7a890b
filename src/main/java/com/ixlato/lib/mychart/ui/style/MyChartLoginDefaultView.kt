/*
 * Builds the default MyChart sign-in screen in Jetpack Compose from server-supplied style objects,
 * and sends user input to two view models. Every section (header, title, username, password,
 * sign-in, forgot, biometrics, bottom links) appears only when its style piece is non-null. Field
 * values come from `mainState`, and edits go back through `MyChartLoginViewModel`. Authentication
 * state and button visibility come from `EpicLoginViewModel`. Every path that starts
 * authentication first hands the interconnect URL to `EpicLoginViewModel`, so it is set before any
 * auth call.
 */
package com.ixlato.lib.mychart.ui.style

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction

import com.ixlato.lib.login.ui.sharedui.MyChartBiometricsSection
import com.ixlato.lib.milton.common.textfield.toCompose
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toComposeIgnoreAction
import com.ixlato.lib.milton.setu.authenication.EpicLoginViewModel
import com.ixlato.lib.milton.setu.authenication.LoginPasscodeDialog
import com.ixlato.lib.mychart.api.responses.MyChartLoginDefaultStyle
import com.ixlato.lib.mychart.ui.MyChartLoginViewModel
import com.ixlato.lib.mychart.ui.rememberEpicScreenState
import com.ixlato.lib.mychart.ui.rememberEpicState
import com.ixlato.lib.mychart.ui.toCompose

/**
 * Takes only what it renders. `header`, `screen` and `bottomLinksSection` decide which sections
 * exist. `mainState` supplies the typed username and password. `interconnectUrl` is passed to the
 * Epic view model each time a login starts.
 */
@Composable
fun MyChartLoginDefaultView(
    loginViewModel: MyChartLoginViewModel,
    epicLoginViewModel: EpicLoginViewModel,
    passcodeDialogListener: LoginPasscodeDialog.Listener,
    header: MyChartLoginDefaultStyle.HeaderStyle?,
    screen: MyChartLoginDefaultStyle.ScreenStyle?,
    bottomLinksSection: List<CommonButton>?,
    mainState: MyChartLoginViewModel.State?,
    interconnectUrl: String,
) {

    // Epic login state, compared below against the username and password validation errors to flag
    // the matching field.
    val epicLoginState = rememberEpicState(
        epicLoginViewModel = epicLoginViewModel,
    )

    // Screen-level flags from the Epic view model: whether remember-me is checked and whether the
    // passcode and biometric buttons show.
    val screenState = rememberEpicScreenState(
        epicLoginViewModel = epicLoginViewModel
    )

    val focusManager = LocalFocusManager.current
    // Created once per composition through `remember`, so the same requester survives
    // recomposition. The username field's keyboard action calls it to move focus forward.
    val focusRequester = remember { FocusRequester() }

    // The whole form sits in one item, so the fields scroll together as a single block over the
    // style's background colour.
    LazyColumn(
        modifier = Modifier.backgroundFromCommonColor(
            screen?.backgroundColor
        ),
    ) {

        item {
            Column(
                verticalArrangement = Arrangement.spacedBy(CommonSize.large),
                horizontalAlignment = Alignment.Start
            ) {

                header?.let {

                    it.toCompose(
                        modifier = Modifier.fillMaxWidth()
                    )

                }

                screen?.title?.toCompose(
                    modifier = Modifier
                        .commonSidePadding()
                        .padding(vertical = CommonSize.default),
                )

                // When `mainState` is null or has no username, the field shows an empty string
                // rather than hiding.
                screen?.username?.let { username ->

                    val usernameValue = mainState?.username ?: ""

                    username.toCompose(
                        modifier = Modifier.commonSidePadding(),
                        fieldValue = usernameValue,
                        onFieldChange = loginViewModel::updateUsername,
                        isErrorValue = epicLoginState.value == EpicLoginViewModel.State.DisplayUsernameNotValidError,
                        trailingIcon = {

                            screen.usernameRemember?.let {

                                // The remember-username toggle is passed `isVisible = false` while
                                // the field is empty. For example, it stays hidden until the first
                                // character is typed.
                                it.toCompose(
                                    isVisible = usernameValue.isNotEmpty(),
                                    modifier = Modifier
                                        .align(Alignment.End)
                                        .fillMaxHeight(),
                                    isRememberMeChecked = screenState.value.isRememberMeChecked,
                                    onRememberUsernameToggled = epicLoginViewModel::onRememberUsernameToggled
                                )
                            }

                        },
                        imeAction = ImeAction.Next,
                        keyboardActions = KeyboardActions(
                            onAny = {
                                focusRequester.requestFocus()
                            }
                        )
                    )

                }

                // Shared by the password field's Done key and the sign-in button. The order
                // matters: the URL is set before `onLogInClicked` and before the auth call, so the
                // request uses it. Username and password are read from the `mainState` captured at
                // this composition. If `mainState` is null, both are sent as "".
                val onSignInAction: () -> Unit = lambda@{

                    epicLoginViewModel.setInterconnectUrl(interconnectUrl)

                    loginViewModel.onLogInClicked()

                    val usernameValue = mainState?.username ?: ""
                    val passwordValue = mainState?.password ?: ""

                    epicLoginViewModel.onUsernameAndPasswordAuth(
                        username = usernameValue,
                        password = passwordValue,
                    )

                }

                // The password field owns the focus target that the username field's Next key
                // jumps to.
                screen?.password?.let { password ->

                    val passwordValue = mainState?.password ?: ""

                    // On Done, focus is cleared before signing in, so the keyboard's focus leaves
                    // the field before authentication starts.
                    password.toCompose(
                        modifier = Modifier
                            .commonSidePadding()
                            .focusRequester(focusRequester),
                        fieldValue = passwordValue,
                        onFieldChange = loginViewModel::updatePassword,
                        isErrorValue = epicLoginState.value == EpicLoginViewModel.State.DisplayPasswordNotValidError,
                        imeAction = ImeAction.Done,
                        keyboardActions = KeyboardActions(
                            onDone = {

                                focusManager.clearFocus()

                                onSignInAction()

                            }
                        )
                    )

                }

                // `toComposeIgnoreAction` runs the given `action` for a tap, which here is the
                // same sign-in path as the keyboard's Done.
                screen?.signInButton?.toComposeIgnoreAction(
                    modifier = Modifier
                        .fillMaxWidth()
                        .commonSidePadding()
                        .padding(top = CommonSize.default),
                    onClick = {
                        onSignInAction()
                    }
                )

                // `MyChartLoginViewModel` chooses which forgot flow to run and calls the matching
                // Epic view model callback passed in here.
                screen?.forgotButton?.toComposeIgnoreAction(
                    modifier = Modifier
                        .align(Alignment.End)
                        .commonSidePadding(),
                    onClick = {

                        loginViewModel.onForgotButtonClicked(
                            epicOnForgotUsernameClicked = epicLoginViewModel::onForgotUsernameClicked,
                            epicOnForgotPasswordClicked = epicLoginViewModel::onForgotPasswordClicked,
                        )

                    }
                )

                // Read during composition because `LocalContext.current` cannot be read inside the
                // click lambda. The passcode dialog needs it.
                val context = LocalContext.current

                // The passcode tap sets the URL, tells the login view model, then shows a new
                // `LoginPasscodeDialog` whose result goes to `passcodeDialogListener`. The
                // biometric tap sets the URL and then starts biometric auth directly.
                screen?.biometricSection?.let { biometricSection ->

                    MyChartBiometricsSection(
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally),
                        biometricsTextStyle = biometricSection.textStyle,
                        showPasscodeButton = screenState.value.showPasscodeButton,
                        showBiometricsButton = screenState.value.showBiometricButton,
                        tintColor = biometricSection.tintColor,
                        onPasscodeLoginClicked = {

                            epicLoginViewModel.setInterconnectUrl(interconnectUrl)

                            loginViewModel.onPasscodeLoginClicked()

                            LoginPasscodeDialog(
                                context = context,
                                listener = passcodeDialogListener
                            ).show()

                        },
                        onBiometricLoginClicked = {

                            epicLoginViewModel.setInterconnectUrl(interconnectUrl)

                            epicLoginViewModel.onBiometricAuth()

                        },
                    )

                }

                // The Spacer takes weight 1f in the Column to push the links below the form when
                // the list is present.
                bottomLinksSection?.let { linksSection ->

                    Spacer(
                        modifier = Modifier
                            .weight(1f, fill = true)
                            .fillMaxHeight()
                    )

                    // Buttons render in list order. Each tapped action is forwarded unchanged to
                    // `onActionTapped`, and the first callback argument is ignored.
                    linksSection.forEach { button ->

                        button.toCompose(
                            modifier = Modifier.fillMaxWidth().commonSidePadding(),
                            onClick = { _, action ->

                                loginViewModel.onActionTapped(action)

                            }
                        )

                    }

                }

            }

        }

    }

}

/**
 * Gives every padded element the same large horizontal inset.
 */
private fun Modifier.commonSidePadding(): Modifier {

    return this.padding(horizontal = CommonSize.large)

}
