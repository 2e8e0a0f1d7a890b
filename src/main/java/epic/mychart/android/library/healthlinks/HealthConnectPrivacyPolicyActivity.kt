/*
 * Shows a static Health Connect privacy policy screen: two paragraphs filled in with the
 * application name and brand name, and a link that opens the privacy policy URL. The layout is set
 * in onCreate, and onStart calls refreshData unless the activity is finishing. The overrides
 * report the data as always loaded and keep no saved or retained state, so onInitialize does all
 * the work by binding the text and the click handler.
 */
package epic.mychart.android.library.healthlinks

import android.os.Bundle
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.core.utilities.WebUtil
import epic.mychart.android.library.R
import epic.mychart.android.library.customactivities.MyChartActivity
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.general.DefaultTheme
import epic.mychart.android.library.prelogin.WebServer

class HealthConnectPrivacyPolicyActivity: MyChartActivity() {
    override fun restoreCustomInstance(data: Any?) = true

    override fun onActivityStateRestored(savedInstanceState: Bundle?) {}

    override fun onLoadSucceeded() {}

    override fun onLoadFailed() {}

    override fun isDataLoaded() = true

    override fun hasRequiredData() = true

    override fun usesCustomActionBar() = true

    override fun buildRetainedState() = null

    override fun onInitialize() {
        val applicationName = MyChartManager.getApplicationName(this)
        // Falls back to the application name when there is no WebServer instance or it has no
        // brand name, so both format arguments are always set.
        val myChartBrandName = WebServer.instance?.myChartBrandName ?: applicationName

        val p1TextView = findViewById<MyChartTextView>(R.id.wp_health_connect_privacy_policy_p1_text)
        val p2TextView = findViewById<MyChartTextView>(R.id.wp_health_connect_privacy_policy_p2_text)

        setTitle(R.string.wp_health_connect_privacy_policy_title)
        // The safe calls skip a paragraph whose view is not in the layout.
        p1TextView?.text = getString(R.string.wp_health_connect_privacy_policy_p1_text, applicationName, myChartBrandName)
        p2TextView?.text = getString(R.string.wp_health_connect_privacy_policy_p2_text, applicationName, myChartBrandName)

        findViewById<MyChartTextView>(R.id.wp_health_connect_privacy_policy_link)!!.setOnClickListener { WebUtil.openUrl(this, MyChartManager.getPrivacyPolicyURL(), DefaultTheme.getInstance()) }
    }

    override fun onSaveState(savedInstanceState: Bundle?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wp_health_connect_privacy_policy)
    }

    override fun onStart() {
        super.onStart()
        if (!isFinishing) {
            refreshData()
        }
    }
}
