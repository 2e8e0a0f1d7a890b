/*
 * Builds an Intent that hosts the web-based OnMyWay feature in a MyChartWebViewFragment, and
 * adjusts how that fragment is prepared. createIntent gathers the organization, the first user of
 * the organization context, the user context for that pair and the current patient context. It
 * packs them with the caller's parameters into MyChartWebArgs and wraps the new fragment in a
 * ComponentActivity intent. The fragment is given an instance of this manager, so when the
 * fragment is prepared, prepareFragment turns off AppointmentLocationManager before the base
 * preparation runs.
 */
package epic.mychart.android.library.onmyway

import android.content.Context
import android.content.Intent
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEUser
import com.brivitra.patientengagement.core.session.UserContext
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.WPUser
import epic.mychart.android.library.location.AppointmentLocationManager
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.springboard.BaseFeatureType

/**
 * Fragment manager for displaying the On My Way web view fragment.
 */
class OnMyWayFragmentManager : MyChartWebViewFragmentManager()
{
    companion object {
        @JvmStatic
        fun createIntent(context: Context, parameters: List<Parameter>): Intent {
            val contextProvider = ContextProvider.getInstance()
            // Both the organization context and its organization are force-unwrapped, so calling
            // this before an organization context exists throws NullPointerException.
            val organization: IPEOrganization = ContextProvider.getInstance().getOrganizationContext()!!.organization!!
            // Only the first user is used, and an empty users list throws
            // IndexOutOfBoundsException.
            val user: IPEUser = ContextProvider.getInstance().getOrganizationContext()!!.users!![0]
            val userContext: UserContext? = contextProvider.getUserContext(organization, user)
            val patientContext = ContextProvider.getInstance().getPatientContext(WebServer.getCurrentServer(), WPUser.currentUser, WPUser.currentPatient)
            val orgInfo = PEOrganizationInfo()

            // userContext!! throws if no user context exists for this organization and user pair;
            // orgInfo is a new PEOrganizationInfo with nothing set on it here.
            val args = MyChartWebArgs(userContext!!, patientContext, "OnMyWay", parameters, orgInfo)
            // The title is the ONMYWAY feature name resolved with this context, and the fragment
            // shows a close button.
            val fragment = MyChartWebViewFragment.newInstanceWithOptions(
                args,
                OnMyWayFragmentManager(),
                BaseFeatureType.ONMYWAY.getName(context),
                MyChartWebViewFragment.ButtonStyle.CLOSE,
                true
            )
            return ComponentActivity.makeIntent(context, fragment)
        }
    }

    override fun prepareFragment(fragment: MyChartWebViewFragment,
                                        listener: MyChartWebViewFragment.OnAsyncActionCompleteListener<Void>?) {
        // Location handling is switched off before the base preparation, so it is already off
        // while the fragment is set up.
        AppointmentLocationManager.setMonitoringEnabled(false)
        super.prepareFragment(fragment, listener)
    }
}
