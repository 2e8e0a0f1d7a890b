/*
 * Carries an encounter context for an after-visit-summary web view. newInstance stores the context
 * in the argument bundle, and onFragmentCreated reads it back. The deep link handler then appends
 * the encounter identifier to AVS PDF links. When the popup hides, the encounter activity is
 * opened. The bundle must be set through newInstance before onFragmentCreated runs, because that
 * is the only place the field is filled.
 */
package com.brivitra.patientengagement.visits

import android.os.Bundle
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.session.EncounterContext

class AvsFragmentManager : MyChartWebViewFragmentManager() {
    private var encounterContext: EncounterContext? = null

    override fun onFragmentCreated(fragment: MyChartWebViewFragment) {
        super.onFragmentCreated(fragment)
        // Restores the context stored by newInstance; it stays null when none was passed.
        encounterContext = arguments.getParcelable(KEY_ENCOUNTER_CONTEXT)
    }

    override fun handleDeepLink(fragment: MyChartWebViewFragment, deepLink: IDeepLink, orgInfo: PEOrganizationInfo?) {
        // For an AVS PDF link (epichttp://avs-pdf) the encounter CSN is appended
        // to the url as the "nowEncounterCSN" query parameter.
        if (deepLink.url.startsWith("epichttp://avs-pdf", ignoreCase = true)) {
            super.handleDeepLink(fragment, deepLink.withUrl(deepLink.url + "&nowEncounterCSN=" + encounterContext?.encounter?.identifier), orgInfo)
            return
        }

        super.handleDeepLink(fragment, deepLink, orgInfo)
    }

    override fun onPopupHidden(fragment: MyChartWebViewFragment) {
        super.onPopupHidden(fragment)
        // Without an encounter context, nothing is opened beyond the base class behaviour.
        encounterContext?.let {
            ComponentAPIProvider.getProvider()
                .getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI::class.java)
                ?.openEncounterActivity(fragment.context, it, LOG_SOURCE_WEBVIEW)
        }
    }

    companion object {
        private const val LOG_SOURCE_WEBVIEW = "WB_AVS"
        private const val KEY_ENCOUNTER_CONTEXT = "KEY_ENCOUNTER_CONTEXT"

        fun newInstance(encounterContext: EncounterContext?): AvsFragmentManager {
            val args = Bundle()
            args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext)

            val fragmentManager = AvsFragmentManager()
            fragmentManager.setArguments(args)

            return fragmentManager
        }
    }
}
