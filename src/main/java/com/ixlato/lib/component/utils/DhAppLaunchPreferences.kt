/*
 * Persists which links and package names should skip the exit dialog, using a private
 * SharedPreferences file. A mutable in-memory set is loaded once at construction, queried by
 * shouldShowExitDialog, and written back in full on every setShowExitDialog call.
 */
package com.ixlato.lib.component.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * [SharedPreferences] wrapper in charge of storing preferences that will be checked to show (or not)
 * the exit dialog for a given [DhAppLaunchHelper]. Basically in can receive:
 *
 * - True, which shows the dialog to let the user continue (or not).
 * - False, which continues to the app/store without "warning the user" about exiting the current app.
 *
 *
 * The way it stores it is by keeping a set of packages/links for which the dialog is disabled.
 *
 */
class DhAppLaunchPreferences(context: Context) : DhAppLaunchHelper.AppLaunchPreferences {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("dh_app_launch_helper_dialog_prefs", Context.MODE_PRIVATE)

    private val skipDialogLinks = mutableSetOf<String>()

    init {
        // A copy is kept, since the set returned by SharedPreferences must not be modified
        skipDialogLinks.addAll(prefs.getStringSet(SKIP_DIALOG_LINKS, skipDialogLinks) ?: skipDialogLinks)
    }

    override fun shouldShowExitDialog(inAppLink: String?, packageName: String): Boolean {
        // A match on either the link or the package name suppresses the dialog; a null link never
        // matches, since the set holds only strings.
        return !(skipDialogLinks.contains(inAppLink) || skipDialogLinks.contains(packageName))
    }

    override fun setShowExitDialog(show: Boolean, inAppLink: String?, packageName: String) {
        with(prefs.edit()) {
            if (show) {
                // Both entries are removed, since either one alone would keep suppressing the
                // dialog.
                skipDialogLinks.removeAll { it == inAppLink || it == packageName }
            } else {
                inAppLink?.let { skipDialogLinks.add(it) }
                skipDialogLinks.add(packageName)
            }
            // The whole set is rewritten each time; apply saves in the background while the
            // in-memory set already reflects the change.
            putStringSet(SKIP_DIALOG_LINKS, skipDialogLinks)
            apply()
        }
    }

    companion object {
        private const val SKIP_DIALOG_LINKS = "skip_dialog_links"
    }
}
