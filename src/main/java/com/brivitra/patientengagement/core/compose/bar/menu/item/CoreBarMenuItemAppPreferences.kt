/*
 * Renders a dropdown item that, when clicked, first collapses the menu through the supplied
 * onDismiss callback and then asks the MyChartRef component API for a settings intent, starting
 * that activity from the current composition's Context.
 */
package com.brivitra.patientengagement.core.compose.bar.menu.item

import android.content.Context
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.util.getMyChartRefComponentAPI
import com.brivitra.patientengagement.core.compose.stringText

/**
 * Opens the application preferences.
 */
@Composable
public fun CoreBarMenuItemAppPreferences(onDismiss: () -> Unit) {
    val context = LocalContext.current
    val navigateToAppPreferences = { openAppPreferences(context, onDismiss) }

    DropdownMenuItem(onClick = navigateToAppPreferences) {
        stringText(text = stringResource(R.string.wp_core_bar_menu_app_preferences))
    }
}

/**
 * The menu collapses even when the API or its intent is null, so a click always closes the menu,
 * possibly without opening anything.
 */
private fun openAppPreferences(context: Context, onDismiss: () -> Unit) {
    onDismiss()
    // When no component API is available, the call is skipped.
    (getMyChartRefComponentAPI())?.createSettingsIntent(context)?.let { context.startActivity(it) }
}
