/*
 * Draws a login screen as a lazy vertical list with three items: a header and logo, a form card,
 * and a footer of links with version text. Every input and button comes from an optional style
 * object, so a missing piece is simply not drawn. Typed username and password go into
 * `loginViewModel` through its update calls, and `mainState` feeds them back as field values.
 * Error highlighting, the remember-me switch and the biometric buttons read states remembered from
 * `epicLoginViewModel`. Every sign-in path (button, keyboard Done, biometrics, passcode) sets the
 * interconnect URL on `epicLoginViewModel` before it starts.
 */
package com.ixlato.lib.mychart.ui.style

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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

import com.ixlato.lib.login.myChartButtonHeight
import com.ixlato.lib.login.ui.sharedui.MyChartBiometricsSection
import com.ixlato.lib.login.ui.sharedui.VersionTextSection
import com.ixlato.lib.milton.combinedClickableAction
import com.ixlato.lib.milton.common.textfield.toCompose
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toComposeIgnoreAction
import com.ixlato.lib.milton.setu.authenication.EpicLoginViewModel
import com.ixlato.lib.milton.setu.authenication.LoginPasscodeDialog
import com.ixlato.lib.mychart.api.responses.MyChartLoginWaveStyle
import com.ixlato.lib.mychart.ui.MyChartLoginViewModel
import com.ixlato.lib.mychart.ui.rememberEpicScreenState
import com.ixlato.lib.mychart.ui.rememberEpicState
import com.ixlato.lib.mychart.ui.toCompose

/**
 * All style inputs are nullable and any of them may be absent. A null `mainState` shows empty
 * fields and makes sign-in submit empty strings.
 */
@Composable
fun MyChartLoginWaveView(
    loginViewModel: MyChartLoginViewModel,
    epicLoginViewModel: EpicLoginViewModel,
    passcodeDialogListener: LoginPasscodeDialog.Listener,
    backgroundColor: CommonColor?,
    header: MyChartLoginWaveStyle.Header?,
    screen: MyChartLoginWaveStyle.Screen?,
    bottomLinksSection: List<CommonButton>?,
    mainState: MyChartLoginViewModel.State?,
    interconnectUrl: String,
) {
    // Both states are read through `.value` below, so the form recomposes when the view model
    // changes the error or screen flags.
    val epicLoginState = rememberEpicState(epicLoginViewModel)
    val screenState = rememberEpicScreenState(epicLoginViewModel)
    val manager = LocalFocusManager.current
    // Remembered so the same requester survives recomposition. Pressing Next on the username
    // keyboard requests focus through it, and it is attached to the password field.
    val requester = remember { FocusRequester() }

    LazyColumn {
        item {
            // The header gets the screen's background colour rather than the outer
            // `backgroundColor`.
            header?.let { it.toCompose(screen?.backgroundColor) }
            screen?.logo?.let {
                it.toCompose(modifier = Modifier
                    .padding(vertical = CommonSize.large)
                    .fillMaxWidth()
                )
            }
        }
        item {
            Column(
                modifier = Modifier.backgroundFromCommonColor(screen?.backgroundColor),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {

                // Highlighted as an error only while the state equals exactly
                // `DisplayUsernameNotValidError`. Any other state clears the highlight.
                screen?.username?.toCompose(
                    modifier = Modifier.commonSidePadding(),
                    fieldValue = mainState?.username ?: "",
                    onFieldChange = loginViewModel::updateUsername,
                    isErrorValue = epicLoginState.value ==
                            EpicLoginViewModel.State.DisplayUsernameNotValidError,
                    imeAction = ImeAction.Next,
                    keyboardActions = KeyboardActions() { requester.requestFocus() },
                    trailingIcon = {
                        // The remember-username control sits at the field's end. Its flag is true only
                        // for a non-empty username: "ab" gives true, while "" and a null `mainState`
                        // give false.
                        screen?.usernameRemember?.toCompose(
                            Modifier
                                .align(Alignment.End)
                                .fillMaxHeight(),
                            mainState?.username?.let {
                                it.length > 0 } ?: false,
                            screenState.value.isRememberMeChecked,
                            epicLoginViewModel::onRememberUsernameToggled
                        )
                    })

                // The style's own action is ignored. A click always goes to
                // `onForgotUsernameClicked`.
                screen?.forgotUsernameButton
                    ?.toComposeIgnoreAction(
                        Modifier
                            .commonSidePadding()
                            .align(Alignment.End)
                    ) { epicLoginViewModel.onForgotUsernameClicked() }

                // The order is fixed: set the URL, tell `loginViewModel`, then authenticate. The
                // lambda is rebuilt on each recomposition, so it submits whatever username and
                // password `mainState` held at the last composition.
                val onSignInAction = {
                    epicLoginViewModel.setInterconnectUrl(interconnectUrl)
                    loginViewModel.onLogInClicked()
                    epicLoginViewModel.onUsernameAndPasswordAuth(
                        mainState?.username ?: "",
                        mainState?.password ?: ""
                    )
                }
                // Done first clears focus, which closes the keyboard, and then runs the same
                // sign-in as the button.
                screen?.password?.toCompose(
                    Modifier
                        .commonSidePadding()
                        .focusRequester(requester),
                    fieldValue = mainState?.password ?: "",
                    onFieldChange = loginViewModel::updatePassword,
                    isErrorValue = epicLoginState.value ==
                            EpicLoginViewModel.State.DisplayPasswordNotValidError,
                    imeAction = ImeAction.Done,
                    keyboardActions = KeyboardActions(onDone = { manager.clearFocus(); onSignInAction() }),
                )
                screen?.forgotPasswordButton
                    ?.toComposeIgnoreAction(
                        Modifier
                            .commonSidePadding()
                            .align(Alignment.End)
                    ) { epicLoginViewModel.onForgotPasswordClicked() }

                // The style's action is ignored here too, and the click always runs
                // `onSignInAction`.
                screen?.signInButton?.toComposeIgnoreAction(
                    Modifier.fillMaxWidth()
                        .padding(bottom = CommonSize.large)
                        .commonSidePadding()
                        .height(myChartButtonHeight)
                ) { onSignInAction() }

                // The context is read during composition because `LocalContext` cannot be read
                // inside the click callback. The passcode dialog needs it when it is built later.
                val context = LocalContext.current
                // Drawn only when the style has a biometric section. Each button's visibility
                // comes from `screenState`, so the section can show either button, both or
                // neither.
                screen?.biometricSection?.let { biometric ->
                    MyChartBiometricsSection(
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        biometricsTextStyle = biometric.textStyle,
                        showPasscodeButton = screenState.value.showPasscodeButton,
                        showBiometricsButton = screenState.value.showBiometricButton,
                        tintColor = biometric.tintColor,
                        onPasscodeLoginClicked = {
                            epicLoginViewModel.setInterconnectUrl(interconnectUrl)
                            loginViewModel.onPasscodeLoginClicked()
                            LoginPasscodeDialog(
                                context, passcodeDialogListener
                            ).show()
                        },
                        onBiometricLoginClicked = {
                            epicLoginViewModel.setInterconnectUrl(interconnectUrl)
                            loginViewModel.onBiometricLoginClicked()
                            epicLoginViewModel.onBiometricAuth()
                        },
                    )
                }
                // Tertiary action
                screen?.createAccountButton?.toCompose(Modifier
                    .fillMaxWidth()
                    .commonSidePadding()
                    .height(myChartButtonHeight)
                ) { _, action -> loginViewModel.onActionTapped(action) }
                // Adds `CommonSize.default` padding on all sides below the form. `fillMaxHeight`
                // adds no height here, because items in a lazy list are measured without a bounded
                // height.
                Spacer(modifier = Modifier
                    .padding(CommonSize.default)
                    .fillMaxHeight()
                )
            }
        }
        item {
            // The whole footer, version text included, is drawn only when `bottomLinksSection` is
            // non-null. An empty list still draws the spacer and the version section.
            bottomLinksSection?.let {
                Column(
                    modifier = Modifier.backgroundFromCommonColor(backgroundColor)
                        .padding(vertical = CommonSize.large),
                    verticalArrangement = Arrangement.spacedBy(CommonSize.default),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Buttons appear in list order, spaced by `CommonSize.default`, and each
                    // forwards its own action to the login view model.
                    for (button in it) {
                        button.toCompose(Modifier
                            .fillMaxWidth()
                            .commonSidePadding()
                        ) { _, action -> loginViewModel.onActionTapped(action) }
                    }
                    // Spacer Bottom
                    Spacer(
                        modifier = Modifier
                            .padding(CommonSize.default)
                            .fillMaxHeight()
                    )
                    // Version Number section
                    VersionTextSection(
                        modifier = Modifier
                            .fillMaxWidth()
                            .combinedClickableAction(
                                longClickAction = mainState?.versionText?.longPressAction,
                                actionHandler = { loginViewModel.onActionTapped(it) }
                            ),
                        versionCommonText = CommonText(
                            mainState?.versionText?.app,
                            mainState?.versionText?.textStyle
                        ),
                        libraryCommonText = CommonText(
                            mainState?.versionText?.library,
                            mainState?.versionText?.textStyle
                        ),
                    )
                }
            }
        }
    }


}

/**
 * One horizontal inset of `CommonSize.large` is shared by the fields and buttons so their edges
 * line up. Note that the sign-in button applies it after its bottom padding.
 */
private fun Modifier.commonSidePadding() = this.padding(horizontal = CommonSize.large)
