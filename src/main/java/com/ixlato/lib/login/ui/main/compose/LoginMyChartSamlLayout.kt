/*
 * Renders a SAML sign-in screen from a style object: a header box with its image and colours, the
 * content logo, then a body chosen by login status. The public layout passes the style's pieces to
 * the shared header box and hands the content and status to the private body function, which picks
 * between a loading view and a title with a sign-in button. A sample style drives a design-time
 * preview at the end.
 */
package com.ixlato.lib.login.ui.main.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import com.ixlato.lib.login.api.responses.LoginSamlDefaultStyle
import com.ixlato.lib.login.ui.main.LoginSamlViewModel
import com.ixlato.lib.login.ui.sharedui.LoginBoxWithHeader
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toComposeIgnoreAction

/**
 * Sample style fed to the preview below; it fills the header, logo, title, button and loading
 * section so that each element appears.
 */
val previewStyle = LoginSamlDefaultStyle(
    padding = CommonPadding(32, 32),
    headerImage = CommonImage(
        "https://harfordeducation.org/wp-content/uploads/2014/06/blue-rectangle.jpg"
    ),
    background = CommonColor(
        "#223BC9"
    ),
    content = LoginSamlDefaultStyle.LoginContent(
        logo = CommonImage("https://assets.example/app_icons/client_logos/mychart_logo.png"),
        background = CommonColor("#ffffff"),
        padding = CommonPadding(16, 16),
        title = CommonText(
            value = "Sign into your CareNest account",
            style = CommonTextStyle(
                color = CommonColor("#3f3f3f")
            ),
            null
        ),
        signInButton = CommonButton(
            text = CommonText(
                value = "Continue", style = CommonTextStyle(color = CommonColor("#ffffff"))
            ),
            color = CommonColor("#223BC9")
        ),
        loadingSection = LoginSamlDefaultStyle.LoadingSection(
            indicator = CommonColor("#3f3f3f"),
            message = CommonText(
                value = "Please wait while we connect you to CareNest",
            )
        )
    )
)

/**
 * The content background also serves as the header colour, and the content padding becomes the
 * body padding; children are centred horizontally.
 */
@Composable
fun LoginMyChartSamlLayout(
    modifier: Modifier = Modifier,
    style: LoginSamlDefaultStyle?,
    loginStatus: LoginSamlViewModel.Status,
    onLoginButtonClicked: () -> Unit
) {
    // A null style renders nothing at all, not even the header box.
    style ?: return

    LoginBoxWithHeader(
        modifier = modifier,
        headerImage = style.headerImage,
        columnPadding = style.padding,
        columnBackgroundColor = style.content?.background,
        contentPadding = style.content?.padding,
        columnHorizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The logo is skipped when content or its logo is missing; otherwise it sits above the
        // body with large padding.
        style.content?.logo?.toCompose(Modifier.padding(CommonSize.large), { Modifier })
        SamlLoginContent(style.content, loginStatus, onLoginButtonClicked)
    }
}

/**
 * A token login in progress or a completed login shows the loading section; every other status,
 * such as Landing, shows the title and the button. A missing content piece is skipped, not
 * replaced.
 */
@Composable
private fun SamlLoginContent(
    content: LoginSamlDefaultStyle.LoginContent?,
    status: LoginSamlViewModel.Status,
    onLoginButtonClicked: () -> Unit
) {
    if (
        status is LoginSamlViewModel.Status.LoggingInWithToken ||
        status is LoginSamlViewModel.Status.Complete
    ) {
        // Falls back to the theme's primary colour when no indicator colour is set.
        CircularProgressIndicator(
            modifier = Modifier.padding(CommonSize.default),
            color = content?.loadingSection?.indicator?.getColorCompose()
                ?: MaterialTheme.colors.primary
        )
        content?.loadingSection?.message?.toCompose(Modifier.fillMaxWidth())
    } else {
        content?.title?.toCompose(Modifier
            .padding(CommonSize.default)
            .fillMaxWidth())
        // The click lambda given here only forwards to onLoginButtonClicked, so the caller decides
        // what a tap does.
        content?.signInButton?.toComposeIgnoreAction(Modifier.fillMaxWidth()) {
            onLoginButtonClicked()
        }
    }
}

/**
 * Uses the Landing status, which takes the else branch and shows the title and the button.
 */
@Preview
@Composable
private fun SamlPagePreview() {
    LoginMyChartSamlLayout(
        modifier = Modifier,
        style = previewStyle,
        loginStatus = LoginSamlViewModel.Status.Landing,
        onLoginButtonClicked = {}
    )
}
