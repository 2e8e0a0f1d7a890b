/*
 * Renders a pill-shaped share button by passing a share icon tinted with the branded link color
 * and a localized label into CoreViewButton, which supplies the transparent Material button.
 */
package com.brivitra.patientengagement.core.compose.button.custom

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Share
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compose.stringText
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp

/**
 * A rounded button with a share icon and "Share" text.
 *
 * @param onClick - function to call when the button is clicked
 * @param modifier - Modifier to apply to the button
 */
@Composable
fun CoreShareButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The current theme is looked up here so the icon can take the branded link color.
    val theme = PEThemeProvider.getCurrentTheme()
    // RoundedCornerShape(50) rounds each corner by half the shorter side, so both ends of the
    // button are fully semicircular.
    CoreViewButton(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(50)
    ) {
        // The content description is null because the label next to it already names the action;
        // the 4dp end padding separates the icon from the text.
        Icon(
            imageVector = Icons.Rounded.Share,
            contentDescription = null,
            modifier = Modifier.Companion.padding(end = 4.dp),
            tint = theme.getBrandedColor(IPETheme.BrandedColor.LINK_COLOR)
        )
        // The label comes from a string resource, so it follows the device locale.
        stringText(
            stringResource(R.string.wp_file_view_share),
            fontRamp = FontRamp.Link
        )
    }
}
