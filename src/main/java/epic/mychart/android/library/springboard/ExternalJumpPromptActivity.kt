/*
 * Shows a browser-choice prompt over its own layout and, if the user continues, opens the URL
 * carried in the launching intent as a view intent in a new task. createIntent stores the URL
 * under a private extra key that getUrlFromIntent later reads back. onCreate hands three callbacks
 * to showBrowserChoice, and all three (continue, cancel, dismiss) finish the activity, so it lasts
 * only as long as the prompt.
 */
package epic.mychart.android.library.springboard

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.utilities.IntentUtil
import epic.mychart.android.library.R

//Activity that shows a prompt where the user can choose whether 
//to open the URL passed in the intent in an external app.
class ExternalJumpPromptActivity : CoreActivity() {
    companion object {
        private val urlKey = "URL_KEY"

        /**
         * Callers should start the activity with this intent, because it writes the URL under the
         * same private key that getUrlFromIntent reads.
         */
        fun createIntent(context: Context, url: String): Intent {
            val intent = Intent(context, ExternalJumpPromptActivity::class.java)
            intent.putExtra(urlKey, url)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wp_activity_external_jump)
        MyChartWebViewFragment.showBrowserChoice(this,
                { payload, which ->  onContinueClicked(payload, which) },
                { payload, which ->  onCancelClicked(payload, which) },
                { onPromptDismissed(it) }
        )
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onPromptDismissed(dialog: DialogInterface) {
        finish()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onContinueClicked(dialog: DialogInterface, which: Int) {
        // A missing or blank URL, or a null intent from IntentUtil, launches nothing, but the
        // activity still finishes.
        launchExternalUrl()
        finish()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onCancelClicked(dialog: DialogInterface, which: Int) {
        finish()
    }

    /**
     * Returns null when the extra was never set, and launchExternalUrl treats that like a blank
     * URL.
     */
    private fun getUrlFromIntent(): String? {
        val intent = getIntent()

        if (intent.hasExtra(urlKey)) {
            return intent.getStringExtra(urlKey)
        }

        return null
    }

    private fun launchExternalUrl() {
        val url = getUrlFromIntent()
        if(!url.isNullOrBlank()) {
            val intent = IntentUtil.createViewIntentFromString(url)
            if (intent != null) {
                // Assigning the flags replaces any flags already on the intent, leaving only
                // FLAG_ACTIVITY_NEW_TASK.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }
    }
}
