package com.brivitra.patientengagement.testresults

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager

class ResultsFragmentManager: MyChartWebViewFragmentManager() {
    // Overriding to open results components (Request Dialog + MyChartNow)
    // after popup has been closed

    override fun onPopupHidden(fragment: MyChartWebViewFragment) {
        super.onPopupHidden(fragment)
        // Runs after super so the base popup handling finishes before other components open.
        launchResultsComponents(fragment)
    }

    override fun isRemoteOrganizationSupported(): Boolean {
        return true
    }

    private fun launchResultsComponents(fragment: MyChartWebViewFragment) {
        val context = fragment.context ?: return

        // Launch request flow
        val refComponent =
            ComponentAPIProvider.getProvider()
                .getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
        // The MyChartRef session is signed out every time the popup hides, whether or not an
        // encounter context exists.
        refComponent?.signOut(context)

        // If this results flow was launched from an encounter context, still show the contextual view
        fragment.webArgs.encounterContext?.let {
            ComponentAPIProvider.getProvider()
                .getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI::class.java)
                ?.openEncounterActivity(context, it, LOG_SOURCE_WEBVIEW)
        }
    }

    companion object {
        private const val LOG_SOURCE_WEBVIEW = "WB_RESULTS"
    }
}
