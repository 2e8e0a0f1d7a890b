package com.brivitra.patientengagement.core.component

import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.session.EncounterContext

/**
 * Interface for the Friends and Family Updates component API. Consumers should implement this interface to add support
 * for displaying friends and family updates from Patient Preferences experience and Guarantor-Related Notifications from LAUNCHES experience in the Android shell.
 */
interface IFriendsAndFamilyUpdatesComponentAPI : IComponentAPI {

    /**
     * Create a new Fragment for viewing a Friends and Family experience. This function will only be called after a call
     * to [checkFriendsAndFamilyAccess] returns an [ComponentAccessResult.AccessStatus.ALLOWED]
     *
     * @param encounterContext The encounter to view friends and family updates for. Fetch encounter CSN from
     *                         [com.brivitra.patientengagement.core.session.FhirLink] property in [EncounterContext].
     * @param activityTitle The title of the current activity.
     * @param buttonStyle Button style to be used for embedded web view.
     *                    Default to [MyChartWebViewFragment.ButtonStyle.CLASSIC].
     * @return The fragment to be navigated to.
     */
    fun createFriendsAndFamilyFragment(
            encounterContext: EncounterContext,
            activityTitle: String,
            buttonStyle: MyChartWebViewFragment.ButtonStyle = MyChartWebViewFragment.ButtonStyle.CLASSIC)
            : Fragment

    /**
     * Checks whether the user can access the Friends And Family Experience context for the passed encounter context.
     *
     * @param encounterContext The encounter to view friends and family updates for. Fetch encounter CSN from
     *                         [com.brivitra.patientengagement.core.session.FhirLink] property in [EncounterContext].
     * @return Returns the access result of the component.
     */
    fun checkFriendsAndFamilyAccess(encounterContext: EncounterContext): ComponentAccessResult
}
