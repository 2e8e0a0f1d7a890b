/*
 * Lays out up to three text pieces in one horizontal row: an actionable signup text, a plain join
 * text, and an actionable guest text. Each piece is nullable and skipped when null, so the row
 * shows only what is supplied. Both actionable pieces send their actions through the one
 * onCommonAction callback.
 */
package com.ixlato.lib.login.ui.transition.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionDismiss
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toComposeWithAction

@Composable
fun LoginSignupText(
    modifier: Modifier = Modifier,
    signupButton: CommonText?,
    joinText: CommonText?,
    guestButton: CommonText?,
    onCommonAction: (CommonAction) -> Unit
) {
    // Pieces share CommonSize.small spacing and are centered vertically so texts with differing
    // styles line up.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(CommonSize.small),
        verticalAlignment = Alignment.CenterVertically
    ) {
        signupButton?.toComposeWithAction(onClick = onCommonAction)

        // Uses toCompose rather than toComposeWithAction, so this piece has no click handling.
        joinText?.toCompose()

        guestButton?.toComposeWithAction(onClick = onCommonAction)
    }
}

@Preview
@Composable
private fun LoginSignupTextPreview() {
    // The preview reuses this one style for both actionable texts.
    val style = CommonTextStyle("default", "normal", CommonColor("#007DB8"), _lines = 1)
    LoginSignupText(
        signupButton = CommonText("Sign up now", style, CommonActionDismiss()),
        joinText = CommonText("or", CommonTextStyle("small", "normal", CommonColor("#696A6C"), _lines = -1)),
        guestButton = CommonText("Continue as guest", style, CommonActionDismiss()),
        onCommonAction = {}
    )
}
