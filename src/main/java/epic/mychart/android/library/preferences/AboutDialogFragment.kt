// The settings screen's About dialog: the app's name and the installed version.
package epic.mychart.android.library.preferences

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import epic.mychart.android.library.R

/**
 * A dialog with a title, a message built from the app label and the version name, and an OK button
 * that only dismisses it.
 */
class AboutDialogFragment : DialogFragment() {
    companion object {
        @JvmStatic
        fun newInstance(): AboutDialogFragment = AboutDialogFragment()
    }

    /**
     * The dialog is built anew each time it is created, so the version shown is read from the
     * package manager at that moment.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val appName = context.applicationInfo.loadLabel(context.packageManager)
        // versionName can be null, so orEmpty puts an empty string into the message instead of the
        // text null.
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
        return AlertDialog.Builder(context)
            .setTitle(R.string.wp_preferences_about)
            .setMessage(context.getString(R.string.wp_preferences_about_message, appName, version))
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }
}
