/*
 * Renders a scrollable login screen whose layout, images and text all come from a
 * LoginTransitionStyle, while the caller keeps all state and behavior. The caller owns the
 * username text and its error flag and receives edits through onUsernameTextChange. Button and
 * link taps go either to onCommonAction as CommonAction values or to the submit, passcode and
 * biometric callbacks. Every content section is optional, so a null section is skipped and the
 * rest still render in a fixed top-to-bottom order.
 */
package com.ixlato.lib.login.ui.transition.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.login.api.responses.LoginTransitionStyle
import com.ixlato.lib.login.myChartButtonHeight
import com.ixlato.lib.login.ui.sharedui.LoginBoxWithHeader
import com.ixlato.lib.login.ui.sharedui.MyChartBiometricsSection
import com.ixlato.lib.login.ui.sharedui.VersionTextSection
import com.ixlato.lib.milton.common.textfield.toCompose
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toComposeWithAction

/**
 * showPasscodeButton and showBiometricsButton only have an effect when the style defines a
 * biometric section.
 */
@Composable
public fun LoginTransitionView(
    modifier: Modifier = Modifier,
    loginTransitionStyle: LoginTransitionStyle,
    usernameText: String,
    onUsernameTextChange: (String) -> Unit,
    isUsernameErrorValue: Boolean,
    onCommonAction: (CommonAction) -> Unit,
    showPasscodeButton: Boolean,
    showBiometricsButton: Boolean,
    onSubmitClick: () -> Unit,
    onPasscodeLoginClick: () -> Unit,
    onBiometricLoginClick: () -> Unit,
    appVersion: CommonText?,
    libraryVersion: CommonText?,
) {
    // The background is applied before verticalScroll, so it fills the visible viewport instead of
    // scrolling with the content. rememberScrollState keeps the scroll offset across
    // recompositions.
    val scrollModifier = modifier
        .fillMaxWidth()
        .backgroundFromCommonColor(loginTransitionStyle.backgroundColor)
        .verticalScroll(rememberScrollState())

    // When the style has no content, contentColor and contentPadding are passed as null, but the
    // header still renders.
    LoginBoxWithHeader(
        modifier = scrollModifier,
        headerImage = loginTransitionStyle.headerImage,
        columnPadding = loginTransitionStyle.padding,
        columnBackgroundColor = loginTransitionStyle.content?.backgroundColor,
        contentPadding = loginTransitionStyle.content?.padding,
        columnVerticalArrangment = Arrangement.spacedBy(CommonSize.default),
    ) {
        loginTransitionStyle.content?.logo?.toCompose(modifier = Modifier.padding(CommonSize.default))
        loginTransitionStyle.content?.title?.toCompose()
        // The keyboard "Done" action submits the username
        loginTransitionStyle.content?.username?.toCompose(
            fieldValue = usernameText,
            onFieldChange = onUsernameTextChange,
            isErrorValue = isUsernameErrorValue,
            imeAction = ImeAction.Done,
            keyboardActions = KeyboardActions(onDone = { onSubmitClick() }),
        )
        loginTransitionStyle.content?.forgotUsername?.toComposeWithAction(
            modifier = Modifier,
            onClick = onCommonAction
        )
        // The click lambda ignores its first argument and forwards only the button's CommonAction.
        loginTransitionStyle.content?.continueButton?.toCompose(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = CommonSize.default)
                .height(myChartButtonHeight)
        ) { _, buttonAction -> onCommonAction(buttonAction) }

        // The passcode and biometric buttons appear only inside this optional section, so they are
        // never shown when the style omits it.
        loginTransitionStyle.content?.biometricSection?.let {
            MyChartBiometricsSection(
                modifier = Modifier
                    .fillMaxWidth(),
                biometricsTextStyle = it.textStyle,
                showPasscodeButton = showPasscodeButton,
                showBiometricsButton = showBiometricsButton,
                tintColor = it.tintColor,
                onPasscodeLoginClicked = onPasscodeLoginClick,
                onBiometricLoginClicked = onBiometricLoginClick,
            )
        }

        val signupSection = loginTransitionStyle.content?.signupSection

        signupSection?.title?.toCompose()

        // This is called even when the signup section is absent, and then all three texts are
        // null.
        LoginSignupText(
            signupButton = signupSection?.signupText,
            joinText = signupSection?.joinText,
            guestButton = signupSection?.guestText,
            onCommonAction = onCommonAction,
        )

        // A missing list of bottom links becomes an empty list, so BottomLinksSection always gets
        // a non-null value.
        BottomLinksSection(
            bottomLinksSection = loginTransitionStyle.content?.bottomLinksSection ?: emptyList(),
            onBottomLinkButtonClick = { _, action -> onCommonAction(action) },
        )

        // The version strings come from parameters rather than the style, so this section is
        // composed even when the style has no content.
        VersionTextSection(
            versionCommonText = appVersion,
            libraryCommonText = libraryVersion,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
