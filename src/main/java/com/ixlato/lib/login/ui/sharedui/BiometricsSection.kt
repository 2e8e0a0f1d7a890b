/*
 * Renders a centered row of up to two text buttons, one for passcode login and one for biometric
 * login, each showing an icon above a label. The row function decides which buttons appear from
 * its two flags and the presence of a text style. The shared button function turns the optional
 * tint into both the button's content color and the icon tint. Clicks pass straight to
 * caller-supplied callbacks, and no state is kept here.
 */
package com.ixlato.lib.login.ui.sharedui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dialpad
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import com.ixlato.lib.login.R
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.ixlato.lib.milton.common.theme.toStyle

@Composable
fun MyChartBiometricsSection(
    modifier: Modifier,
    biometricsTextStyle: CommonTextStyle?,
    showPasscodeButton: Boolean,
    showBiometricsButton: Boolean,
    tintColor: CommonColor?,
    onPasscodeLoginClicked: () -> Unit,
    onBiometricLoginClicked: () -> Unit
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        // A null text style hides both buttons even when their flags are true, so the row can
        // render with no children at all.
        if (showPasscodeButton && biometricsTextStyle != null) {
            CommonBiometricSection(
                icon = Icons.Filled.Dialpad,
                label = stringResource(R.string.login_button_text_passcode),
                onClick = onPasscodeLoginClicked,
                tint = tintColor,
                textStyle = biometricsTextStyle
            )
        }
        if (showBiometricsButton && biometricsTextStyle != null) {
            CommonBiometricSection(
                icon = Icons.Filled.Fingerprint,
                label = stringResource(R.string.login_button_text_biometric),
                onClick = onBiometricLoginClicked,
                tint = tintColor,
                textStyle = biometricsTextStyle
            )
        }
    }
}

/**
 * Draws one icon-over-label button; both the passcode and biometric entries reuse it, differing
 * only in icon, label and callback.
 */
@Composable
fun CommonBiometricSection(
    modifier: Modifier = Modifier,
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    tint: CommonColor?,
    textStyle: CommonTextStyle
) {
    val containerColor = tint?.getColorCompose()
    // With a tint, only the content color is overridden; with a null tint, the default text-button
    // colors apply unchanged.
    val colors = containerColor?.let {
        ButtonDefaults.textButtonColors(
            contentColor = it
        )
    } ?: ButtonDefaults.textButtonColors()
    TextButton(
        onClick = onClick,
        modifier = modifier,
        colors = colors
    ) {
        Column(
            modifier = Modifier.padding(CommonSize.default),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The icon has no content description because the label below it names the action;
            // Color.Unspecified leaves the vector's own colors untinted.
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = containerColor ?: Color.Unspecified
            )
            Text(
                text = label,
                style = textStyle.toStyle()
            )
        }
    }
}
