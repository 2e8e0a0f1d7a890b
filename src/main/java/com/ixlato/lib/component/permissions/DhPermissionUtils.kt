/*
 * Helpers for permission prompts: the app's own name for the dialog texts, and the intent that
 * opens this app's system settings page so the user can grant a denied permission.
 */
package com.ixlato.lib.component.permissions

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object DhPermissionUtils {

    @JvmStatic
    fun getApplicationName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()

    @JvmStatic
    fun getLaunchSettingsIntent(context: Context): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
}
