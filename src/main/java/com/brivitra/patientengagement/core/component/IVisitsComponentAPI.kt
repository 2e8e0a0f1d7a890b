package com.brivitra.patientengagement.core.component

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.PatientContext

/**
 * Visits contract. Each fragment factory is documented to run only after the matching access check
 * returns ALLOWED. createEncounterFragment and createEncounterFragmentWithHeader depend on
 * checkVisitAccess. createVisitsFragment and createDcsVisitsFragment depend on checkPatientAccess,
 * which this interface does not declare. checkEncounterAccess is a separate check based on the
 * encounter type. canHandleDeepLink tests only the URL, while canOpenDeepLinkForPatient also takes
 * the patient into account.
 */
interface IVisitsComponentAPI : IComponentAPI {
    /**
     * Gets whether we have access to the Visits Experience.
     */
    fun checkVisitAccess(encounterContext: EncounterContext): ComponentAccessResult

    /**
     * Creates a new Fragment for viewing a Visit encounter. This function will only be called after a call to
     * [checkVisitAccess] returns an [AccessStatus.ALLOWED]
     *
     * @return The fragment to be navigated to.
     */
    fun createEncounterFragment(encounterContext: EncounterContext?, activityTitle: String?): Fragment?

    /**
     * Creates a new Fragment for viewing a Visit encounter with or without a header, depending on the value provided
     * for the showHeader parameter. This function will only be called after a call to
     * [checkVisitAccess] returns an [AccessStatus.ALLOWED]
     *
     * @return The fragment to be navigated to.
     */
    fun createEncounterFragmentWithHeader(encounterContext: EncounterContext, showHeader: Boolean, activityTitle: String?): Fragment

    /**
     * Returns the string for our Visits route.
     */
    fun getVisitsRoute(): String

    /**
     * Checks whether we can handle the provided deeplink url.
     */
    fun canHandleDeepLink(deepLinkUrl: String?): Boolean

    /**
     * Checks whether we can handle the provided deeplink url for the given patient context.
     */
    fun canOpenDeepLinkForPatient(patientContext: PatientContext?, deepLinkUrl: String?): Boolean

    /**
     * Creates and returns a Bundle with all the needed intent extras including patient context
     */
    fun createVisitsArguments(patientContext: PatientContext, context: Context, activityTitle: String?, encodedParameters: List<Parameter>): Bundle

    /**
     * Checks whether the given encounter has allowed access for visits based on the type of encounter.
     */
    fun checkEncounterAccess(encounterContext: EncounterContext): ComponentAccessResult

    /**
     * Gets the visits screen title to be set on the Toolbar.
     */
    fun getVisitsTitle(): String

    /**
     * Creates a new Fragment for viewing the Visits experience for the given patient context. This function will only
     * be called after a call to [checkPatientAccess] returns an [AccessStatus.ALLOWED]
     *
     * @return The fragment to be navigated to.
     */
    fun createVisitsFragment(patientContext: PatientContext, activityTitle: String?): Fragment

    /**
     * Creates a new Fragment for viewing proxy version of the Visits experience for the given patient context.
     * This function will only be called after a call to
     * [checkPatientAccess] returns an [AccessStatus.ALLOWED]
     *
     * @return The fragment to be navigated to.
     */
    fun createDcsVisitsFragment(patientContext: PatientContext?, dcsID: String, orgID: String?) : Fragment
}
