package com.brivitra.patientengagement.core.compose.bar.menu.item

import android.content.Context
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.util.getComponentAPI

@Composable
fun CoreBarMenuItemSwitchOrganizations(onDismiss: () -> Unit) {
    // LocalContext can only be read during composition, so the context is captured here for use
    // inside the non-composable click handler.
    val context = LocalContext.current

    DropdownMenuItem(
        onClick = {
            openOrganizationSwitcher(context)
            onDismiss()
        }
    ) {
        Text(stringResource(R.string.wp_switch_organizations))
    }
}

private fun openOrganizationSwitcher(context: Context) {
    val componentApi = getComponentAPI()
    // If no component API is available, nothing is refreshed, but the menu is still dismissed by
    // the caller.
    componentApi?.refreshSession(context)
}
