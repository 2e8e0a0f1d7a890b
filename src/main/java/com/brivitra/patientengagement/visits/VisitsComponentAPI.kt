/*
 * Answers the visits component's questions for other parts of the app: whether a deep link can be
 * opened for a patient, what access a patient or encounter has, and which fragment or argument
 * bundle shows visit content. Access checks return a ComponentAccessResult, and
 * createEncounterFragment and canOpenDeepLinkForPatient gate their results on those checks. Web
 * content is reached through MyChartWebViewFragment with a route name and parameters, while PDF
 * and bedside views come from their fragments' factories.
 */
package com.brivitra.patientengagement.visits

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IVisitsComponentAPI
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.visits.fragments.AvsPdfFragment
import com.brivitra.patientengagement.visits.fragments.BedsideAvsFragment

class VisitsComponentAPI : IVisitsComponentAPI {

    override fun canOpenDeepLinkForPatient(patientContext: PatientContext?, deepLinkUrl: String?): Boolean {
        val isVisitsDeepLink = canHandleDeepLink(deepLinkUrl)
        val hasPastVisitAccess = checkPastVisitAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED

        // A link that is not a visits link passes once past-visit access is allowed; a visits link
        // also needs a non-blank "pageMode" query value. Example: "...?eorgid=5&pageMode=x" is
        // accepted, but "...?eorgid=5" is not.
        return hasPastVisitAccess && (!isVisitsDeepLink || !StringUtils.isBlank(Uri.parse(deepLinkUrl).getQueryParameter(VISITS_ROUTE)))
    }

    override fun canHandleDeepLink(deepLinkUrl: String?): Boolean {
        // These are plain substring tests on the whole URL, so a key matching anywhere, the path
        // included, counts; a null URL yields false.
        return deepLinkUrl != null &&
                (
                        deepLinkUrl.contains(PARAM_HYBRID_H2G_KEY) ||
                                deepLinkUrl.contains(PARAM_REDIRECT_H2G_KEY) ||
                                deepLinkUrl.contains(PARAM_EXTERNAL_ACCESS)
                        )
    }

    /**
     * Returns the same "pageMode" name that canOpenDeepLinkForPatient reads as a query parameter.
     */
    override fun getVisitsTitle(): String {
        return VISITS_ROUTE
    }

    override fun getVisitsRoute(): String {
        return PARAM_EXTERNAL_ACCESS
    }

    override fun createVisitsFragment(
            patientContext: PatientContext,
            activityTitle: String?
    ): Fragment {
        // Opens the "visitsummary" route with no extra parameters and a close button, with the
        // patient context filling both context slots.
        return MyChartWebViewFragment.newInstanceWithOptions(MyChartWebArgs(
                patientContext, patientContext, WEB_VISITS_ROUTE, null),
                null, activityTitle,
                MyChartWebViewFragment.ButtonStyle.CLOSE,
                true)
    }

    override fun createDcsVisitsFragment(patientContext: PatientContext?, dcsID: String, orgID: String?): Fragment {
        return AvsPdfFragment.FACTORY.create(patientContext, dcsID, orgID, "", "")
    }

    override fun checkVisitAccess(encounterContext: EncounterContext): ComponentAccessResult {
        val organization = encounterContext.organization
        val person = encounterContext.patient

        // Order matters: a patient holding the deny point is refused even if note sharing is also
        // granted; the organization is only checked for null.
        return if (organization == null || person == null) {
            ComponentAccessResult.NOT_AUTHENTICATED
        } else if (person.hasSecurityPoint(SEC_PT_DEN_BED_SIDE_CLIN_NOTES)) {
            ComponentAccessResult.MISSING_SECURITY
        } else if (!person.hasSecurityPoint(SEC_PT_NOTE_SHARING)) {
            ComponentAccessResult.MISSING_SECURITY
        } else {
            ComponentAccessResult.ACCESS_ALLOWED
        }
    }

    override fun checkEncounterAccess(encounterContext: EncounterContext): ComponentAccessResult {
        val organization = encounterContext.organization
        val person = encounterContext.patient

        return if (organization == null || person == null) {
            ComponentAccessResult.NOT_AUTHENTICATED
        } else if (!person.hasSecurityPoint("VISITSUMMARY")) {
            ComponentAccessResult.MISSING_SECURITY
        } else {
            ComponentAccessResult.ACCESS_ALLOWED
        }
    }

    override fun createEncounterFragment(encounterContext: EncounterContext?, activityTitle: String?): Fragment? {
        // Returns null when there is no context, no encounter, or visit access is not
        // ACCESS_ALLOWED; otherwise the encounter identifier goes to the "visitnotes" route as the
        // "csn" parameter.
        encounterContext?.encounter?.let {
            if (checkVisitAccess(encounterContext) != ComponentAccessResult.ACCESS_ALLOWED) {
                return null
            }

            val args = ArrayList<Parameter>()
            args.add(Parameter(ENCOUNTER_CSN, it.identifier))
            return MyChartWebViewFragment.newInstance(MyChartWebArgs(
                    encounterContext, encounterContext, encounterContext,
                    WEB_VISIT_NOTES_ROUTE, args), null, activityTitle,
                    MyChartWebViewFragment.ButtonStyle.CLOSE)
        }
        return null
    }

    override fun createVisitsArguments(patientContext: PatientContext, context: Context, activityTitle: String?, encodedParameters: List<Parameter>): Bundle {
        // Builds the same visits route as createVisitsFragment, but as a bundle that carries the
        // caller's encoded parameters, the close style's value, a true refresh flag and the title.
        val visitsParamArgs = MyChartWebArgs(
                patientContext, patientContext, WEB_VISITS_ROUTE, encodedParameters)

        val args = Bundle()
        args.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", visitsParamArgs)
        args.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.value)
        args.putBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED", true)
        args.putString("MyChartWebViewFragment.KEY_TITLE", activityTitle)
        return args
    }

    override fun createEncounterFragmentWithHeader(encounterContext: EncounterContext, showHeader: Boolean, activityTitle: String?): Fragment {
        // Delegates to the bedside fragment factory without running checkVisitAccess, unlike
        // createEncounterFragment.
        return BedsideAvsFragment.FACTORY.create(encounterContext, showHeader, activityTitle)
    }

    private fun checkPastVisitAccess(patientContext: PatientContext?): ComponentAccessResult {
        // Checked in order: a missing context, organization or patient gives NOT_AUTHENTICATED, a
        // missing past-visit feature gives MISSING_SERVER_UPDATE, and a missing security point
        // gives MISSING_SECURITY.
        return if (patientContext == null || patientContext.organization == null) {
            ComponentAccessResult.NOT_AUTHENTICATED
        } else {
            val person = patientContext.patient
            if (person == null) {
                ComponentAccessResult.NOT_AUTHENTICATED
            } else {
                // Reading the organization into a local lets Kotlin treat it as non-null after the
                // test.
                val organization = patientContext.organization
                if (organization == null) {
                    ComponentAccessResult.NOT_AUTHENTICATED
                } else if (!organization.isFeatureAvailable(SupportedFeature.MO_PAST_VISIT_DETAILS)) {
                    ComponentAccessResult.MISSING_SERVER_UPDATE
                } else if (!person.hasSecurityPoint(SEC_PT_PAST_VISIT_DETAILS)) {
                    ComponentAccessResult.MISSING_SECURITY
                } else {
                    ComponentAccessResult.ACCESS_ALLOWED
                }
            }
        }
    }

    companion object {
        private const val SEC_PT_DEN_BED_SIDE_CLIN_NOTES = "DENYBEDSIDECLINICALNOTES"
        private const val SEC_PT_NOTE_SHARING = "NOTESHARING"
        private const val SEC_PT_PAST_VISIT_DETAILS = "PASTVISITDETAILS"
        private const val PARAM_HYBRID_H2G_KEY = "h2g_org_id"
        private const val PARAM_REDIRECT_H2G_KEY = "eorgid"
        private const val PARAM_EXTERNAL_ACCESS = "isExternal"
        private const val VISITS_ROUTE = "pageMode"
        private const val WEB_VISITS_ROUTE = "visitsummary"
        private const val WEB_VISIT_NOTES_ROUTE = "visitnotes"
        private const val ENCOUNTER_CSN = "csn"
    }
}
