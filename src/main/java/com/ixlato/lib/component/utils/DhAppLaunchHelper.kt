/*
 * Picks the best way to open an external app and can ask the user before leaving the current one.
 * The constructor builds up to three candidate intents once: a deep link restricted to the target
 * package, the package's launch intent, and a store page URL. getIntentToLaunchToType tries them
 * in that order. launch then either runs the error action, shows a confirmation dialog, or runs
 * the success action directly. The dialog's checkbox writes back through the shared
 * AppLaunchPreferences, so later launches for the same link or package skip the dialog.
 */
package com.ixlato.lib.component.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import com.ixlato.lib.component.R
import com.ixlato.lib.component.di.koin

/**
 * Helper class that can be used to launch different intents to access an external app.
 *
 * By default, it will first try if there's an intent to launch the app using its inAppLink. If not found,
 * it tries with its packageName. If it's not available (app not installed), it redirects to the Store.
 */
class DhAppLaunchHelper(
    val context: Context,
    private val inAppLink: String? = null,
    private val packageName: String,
    private val storeUrl: String = "https://play.google.com/store/apps/details?id=$packageName"
) {

    /**
     * Records whether the exit dialog should appear for a link and package; launch reads it and
     * the dialog's OK button writes it.
     */
    interface AppLaunchPreferences {
        fun setShowExitDialog(show: Boolean, inAppLink: String?, packageName: String)
        fun shouldShowExitDialog(inAppLink: String?, packageName: String): Boolean
    }

    private val appLaunchPrefs: AppLaunchPreferences = koin.get()

    private val packageManager: PackageManager = context.packageManager
    /**
     * Null when no link is given or it is empty; setPackage keeps the link from resolving to any
     * app other than packageName.
     */
    private val linkIntent = if (!inAppLink.isNullOrEmpty()) {
        Intent(Intent.ACTION_VIEW, Uri.parse(inAppLink))
            .setPackage(packageName)
    } else {
        null
    }
    /**
     * Null when the package has no launch activity, which makes the second selection branch skip.
     */
    private val appIntent = packageManager.getLaunchIntentForPackage(packageName)
    private val storeIntent = Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl))

    enum class IntentType {
        APP, STORE
    }

    /**
     * Gets the Intent to launch a given app, together with its type.
     */
    fun getIntentToLaunchToType(): Pair<IntentType, Intent>? {
        return when {

            // The first match wins. For example, with no link and the app not installed, both APP
            // branches fail and the store intent is returned with type STORE.
            linkIntent != null && DhUtils.isIntentAvailable(context, linkIntent) -> Pair(IntentType.APP, linkIntent)
            appIntent != null && DhUtils.isIntentAvailable(context, appIntent) -> Pair(IntentType.APP, appIntent)
            DhUtils.isIntentAvailable(context, storeIntent) -> Pair(IntentType.STORE, storeIntent)
            else -> null
        }
    }

    /**
     * Gets the Intent to launch a given app.
     */
    fun getIntentToLaunch(): Intent? {
        return getIntentToLaunchToType()?.second
    }

    /**
     * Checks if the app specified is installed in the user device.
     */
    fun isAppInstalled() = DhUtils.isIntentAvailable(context, appIntent)

    /**
     * Launches the current Intent using different actions in case of success or error.
     *
     * @param successAction action to invoke in case there's an intent to launch the app.
     * By default it starts the previously calculated intent.
     * @param errorAction action to invoke in case there's no possibility to launch the
     * app nor the Play Store.
     */
    fun launch(
        successAction: (IntentType, Intent) -> Unit = { _, intent -> context.startActivity(intent) },
        errorAction: () -> Unit = {}
    ) {
        val typeToIntent = getIntentToLaunchToType()
        when {
            typeToIntent == null -> errorAction()
            // The type is needed here only to choose the dialog message; the dialog runs
            // successAction itself once the user confirms.
            appLaunchPrefs.shouldShowExitDialog(inAppLink, packageName) -> showExitDialog(typeToIntent, successAction)
            else -> successAction(typeToIntent.first, typeToIntent.second)
        }
    }

    private fun showExitDialog(typeToIntent: Pair<IntentType, Intent>, confirmAction: (IntentType, Intent) -> Unit) {
        val view = View.inflate(context, R.layout.dh_app_launch_helper_exiting_dialog, null)
        with(AlertDialog.Builder(context)) {
            setTitle(R.string.dh_app_launch_helper_exiting_dialog_title)
            val message = when (typeToIntent.first) {
                IntentType.APP -> R.string.dh_app_launch_helper_exiting_dialog_message_app
                IntentType.STORE -> R.string.dh_app_launch_helper_exiting_dialog_message_play
            }
            setMessage(message)
            setView(view)
            // An unchecked box stores show=true and a checked one stores false, so the choice only
            // affects later launches.
            setPositiveButton(android.R.string.ok) { _, _ ->
                val checkBox = view.findViewById<CheckBox>(R.id.appLaunchHelperDialogCb)!!
                appLaunchPrefs.setShowExitDialog(!checkBox.isChecked, inAppLink, packageName)
                confirmAction(typeToIntent.first, typeToIntent.second)
            }
            // Cancelling launches nothing and leaves the stored preference unchanged.
            setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.cancel()
            }
        }
            .show()
    }

}
