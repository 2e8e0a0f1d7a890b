/*
 * Renders a log-out dropdown item unless the application component API reports
 * shouldShowOnboarding as false; a click opens that API's login screen and then collapses the menu
 * via onDismiss.
 */
package com.brivitra.patientengagement.core.compose.bar.menu.item

import android.content.Context
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.util.getApplicationComponentAPI
import com.brivitra.patientengagement.core.compose.stringText

/**
 * A menu item that logs the user out.
 */
@Composable
public fun CoreBarMenuItemLogOut(onDismiss: () -> Unit) {
    // The item is left out when the application component API reports false.
    if (getApplicationComponentAPI()?.shouldShowOnboarding() == false) return

    // A null component API makes the check null == false, which fails, so the item still shows;
    // its click then only collapses the menu.
    val context = LocalContext.current
    val onLogOut = { logOut(context, onDismiss) }

    DropdownMenuItem(onClick = onLogOut) {
        stringText(text = stringResource(R.string.wp_core_bar_menu_log_out))
    }
}

private fun logOut(context: Context, onDismiss: () -> Unit) {
    getApplicationComponentAPI()?.openLoginScreen(context, null, false, false)
    onDismiss()
}
