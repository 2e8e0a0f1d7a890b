package com.brivitra.patientengagement.core.component

import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.session.EncounterContext

/**
 * Interface for the Checklist component API. Consumers should implement this interface to add support for displaying
 * the Checklist experience in Evisit page in the Android shell.
 */
interface IChecklistComponentAPI : IComponentAPI {

    /**
     * Create a new Fragment for viewing a Checklist encounter. This function will only be called after a call to
     * [checkChecklistAccess] returns an [ComponentAccessResult.AccessStatus.ALLOWED]
     *
     * @param encounterContext The encounter to view Checklist for. Fetch encounter CSN from
     *                         [com.brivitra.patientengagement.core.session.FhirLink] property in [EncounterContext].
     * @param activityTitle The title of the current activity.
     * @param buttonStyle Button style to be used for embedded web view.
     *                    Default to [MyChartWebViewFragment.ButtonStyle.CLASSIC].
     * @return The fragment to be navigated to.
     */
    fun createChecklistFragment(
            encounterContext: EncounterContext,
            activityTitle: String,
            buttonStyle: MyChartWebViewFragment.ButtonStyle = MyChartWebViewFragment.ButtonStyle.CLASSIC)
            : Fragment?

    /**
     * Checks whether the user can access the checklist for the passed encounter context.
     *
     * @param encounterContext The encounter to view Checklist for. Fetch encounter CSN from
     *                         [com.brivitra.patientengagement.core.session.FhirLink] property in [EncounterContext].
     * @return Returns the access result of the component.
     */
    fun checkChecklistAccess(encounterContext: EncounterContext): ComponentAccessResult
}
