// A feature button of the workflow step screen (e.g. test results), with its details and new-data note.
package com.brivitra.patientengagement.workflowstep.models

import android.content.Context
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI
import com.brivitra.patientengagement.core.component.IVisitsComponentAPI
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.workflowstep.R
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Gson maps the JSON names onto these fields, and Parcelize lets a widget travel in a Bundle.
 */
@Parcelize
class WorkflowStepWidget(
    @SerializedName("ButtonType") val widgetType: WidgetType?,
    @SerializedName("Details") val details: String?,
    @SerializedName("NewData") val newData: String?,
) : Parcelable {

    /** The feature a widget opens: its title, icon, access check and screen. */
    enum class WidgetType(@StringRes val widgetTitle: Int, @DrawableRes val widgetIcon: Int) {
        /**
         * The JSON value "1" selects TestResults; each constant overrides both abstract members
         * with its own component API.
         */
        @SerializedName("1") TestResults(R.string.wp_workflow_step_widget_test_results, R.drawable.wp_workflow_step_icon) {
            // Looked up again on every call, so the result follows whichever component is
            // registered at that moment; it can be null.
            private fun api() = ComponentAPIProvider.getInstance()
                .getComponentAPI(ComponentAPIKey.TestResults, ITestResultsComponentAPI::class.java)

            // False when the component is missing or when its answer is anything other than
            // ACCESS_ALLOWED.
            override fun hasSecurity(encounterContext: EncounterContext): Boolean =
                api()?.getResultsAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED

            // Null when no test results component is registered; null is passed as the second
            // argument to createResultsFragment.
            override fun getLaunchFragment(encounterContext: EncounterContext, context: Context, title: String): Fragment? =
                api()?.createResultsFragment(encounterContext, null)
        },
        @SerializedName("2") VisitSummary(R.string.wp_workflow_step_widget_visit_summary, R.drawable.wp_workflow_step_icon) {
            private fun api() = ComponentAPIProvider.getInstance()
                .getComponentAPI(ComponentAPIKey.Visits, IVisitsComponentAPI::class.java)

            // False when the visits component is missing or when access is anything other than
            // ACCESS_ALLOWED.
            override fun hasSecurity(encounterContext: EncounterContext): Boolean =
                api()?.checkVisitAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED

            // Passes true and the given title to the visits component; null when that component is
            // missing.
            override fun getLaunchFragment(encounterContext: EncounterContext, context: Context, title: String): Fragment? =
                api()?.createEncounterFragmentWithHeader(encounterContext, true, title)
        };

        abstract fun hasSecurity(encounterContext: EncounterContext): Boolean

        abstract fun getLaunchFragment(encounterContext: EncounterContext, context: Context, title: String): Fragment?
    }
}
