/*
 * Renders a dropdown item that, unlike the log-out item, is always shown; a click makes the same
 * openLoginScreen call with the same arguments as log-out, then collapses the menu through
 * onDismiss.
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
 * Opens the organization selection screen.
 */
@Composable
public fun CoreBarMenuItemSwitchOrganizations(onDismiss: () -> Unit) {
    val context = LocalContext.current
    val switchOrganization = { openOrganizationSwitcher(context, onDismiss) }

    DropdownMenuItem(onClick = switchOrganization) {
        stringText(text = stringResource(R.string.wp_core_bar_menu_switch_organizations))
    }
}

private fun openOrganizationSwitcher(context: Context, onDismiss: () -> Unit) {
    // The screen is requested before onDismiss runs; with no application component API, only the
    // collapse happens.
    getApplicationComponentAPI()?.openLoginScreen(context, null, false, false)
    onDismiss()
}
