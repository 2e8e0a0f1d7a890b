/*
 * Shows the list of activities for one encounter, with the encounter passed in through fragment
 * arguments. newInstance writes the encounter context and title into a Bundle, and onCreate reads
 * the context back into a field. onCreateView inflates the layout, applies the organization
 * theme's background color and builds the RecyclerView, whose items come from the MyChartNow
 * component API. onResume then sets the title on a component host, or on the activity when there
 * is no host.
 */
package com.brivitra.patientengagement.problemlist.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.problemlist.R
import com.brivitra.patientengagement.problemlist.viewadapters.ProblemListAdapter

class ProblemListFragment : Fragment() {
    private var encounterContext: EncounterContext? = null

    private var adapter: ProblemListAdapter? = null

    private var recyclerView: RecyclerView? = null
    private var emptyListView: View? = null

    /**
     * Stays null when the component API is unavailable, and the adapter then receives null.
     */
    private var items: ArrayList<Any>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        encounterContext = encounterContextArgument
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(
            R.layout.wp_problemlist_edproblem_fragment,
            container,
            false
        )
        // Null when there is no encounter context, organization or theme; in that case no
        // background color is set here or in setupRecyclerView.
        val theme: IPETheme? = encounterContext?.getOrganization()?.theme

        if (theme != null) {
            view.setBackgroundColor(
                theme.getBrandedColor(
                    context,
                    IPETheme.BrandedColor.BACKGROUND_COLOR
                )
            )
        }

        recyclerView = view.findViewById<RecyclerView?>(R.id.wp_problemlist_recyclerview)
        recyclerView?.setVisibility(View.GONE)
        this.setupRecyclerView(theme)
        recyclerView?.setVisibility(View.VISIBLE)

        emptyListView = view.findViewById<View?>(R.id.wp_problemlist_emptylist_textview)

        return view
    }


    override fun onResume() {
        super.onResume()
        this.updateTitle()
    }

    /**
     * A host found by getComponentHost takes precedence; if there is no host and the fragment is
     * not attached to an activity, no title is set.
     */
    private fun updateTitle() {
        val host = this.getComponentHost()
        if (host != null) {
            host.setComponentTitle(activityTitle)
        } else if (getActivity() != null) {
            requireActivity().setTitle(this.activityTitle)
        }
    }

    /**
     * Null when there are no arguments or the key is missing; newInstance always writes the key,
     * so a null context passed there also reads back as null.
     */
    private val encounterContextArgument: EncounterContext?
        get() {

            var mEncounterContext: EncounterContext? = null
            if (getArguments()
                    ?.containsKey(ProblemListFragment.KEY_ENCOUNTER_CONTEXT) == true
            ) {

                mEncounterContext =
                    requireArguments().getParcelable(ProblemListFragment.KEY_ENCOUNTER_CONTEXT)
            }

            return mEncounterContext
        }

    private fun setupRecyclerView(contextTheme: IPETheme?) {
        // initialize variables
        recyclerView?.setHasFixedSize(true)
        recyclerView?.setLayoutManager(LinearLayoutManager(context))

        val api = ComponentAPIProvider.getInstance().getComponentAPI(
            ComponentAPIKey.MyChartNow,
            IMyChartNowComponentAPI::class.java
        )
        if (api != null) {
            // Reads the Bundle again instead of using the field set in onCreate; both come from
            // the same argument entry.
            val ec: EncounterContext? = encounterContextArgument
            val encounter = ec?.getEncounter()
            items = api.getEncounterActivities(encounter)
        }


        // set adapter / populate list
        adapter = ProblemListAdapter(
            context,
            encounterContext,
            items,
            contextTheme
        )
        recyclerView?.setAdapter(adapter)

        if (contextTheme != null) {
            // setupRecyclerView is only called from onCreateView, after recyclerView has been
            // assigned from the inflated layout.
            recyclerView!!.setBackgroundColor(
                contextTheme.getBrandedColor(
                    context,
                    IPETheme.BrandedColor.BACKGROUND_COLOR
                )
            )
        }
    }

    /**
     * The title is returned only when the encounter-context key exists; newInstance writes both
     * keys together, so for fragments built there the title passed in comes back, including null.
     */
    private val activityTitle: String?
        get() {
            if (getArguments()
                    ?.containsKey(ProblemListFragment.KEY_ENCOUNTER_CONTEXT) == true
            ) {
                val title: String? =
                    requireArguments().getString(ProblemListFragment.KEY_ACTIVITY_TITLE)
                return title
            }
            return null
        }


    /**
     * A parent fragment that is a host is preferred over a host activity or context; null means
     * the title falls back to the activity.
     */
    private fun getComponentHost(): IComponentHost? {
        if (this.getParentFragment() is IComponentHost) {
            return getParentFragment() as IComponentHost? // fragment is hosted by host activity / fragment:
        } else if (getContext() is IComponentHost) {
            return getContext() as IComponentHost? // fragment hosted by IComponentHost activity:
        }
        return null
    }

    companion object {
        /**
         * Both keys are written even when their values are null, so the arguments always contain
         * them.
         */
        @JvmStatic
        fun newInstance(
            encounterContext: EncounterContext?,
            activityTitle: String?
        ): ProblemListFragment {
            val fragment = ProblemListFragment()
            val arguments: Bundle = Bundle()
            arguments.putParcelable(
                ProblemListFragment.KEY_ENCOUNTER_CONTEXT,
                encounterContext
            )
            arguments.putString(ProblemListFragment.KEY_ACTIVITY_TITLE, activityTitle)
            fragment.setArguments(arguments)

            return fragment
        }

        /**
         * The keys are private, so newInstance is the only way shown here to build arguments this
         * fragment can read.
         */
        private const val KEY_ENCOUNTER_CONTEXT: String =
            "com.brivitra.patientengagement.problemlist.ed.ProblemListFragment.KEY_ENCOUNTER_CONTEXT"
        private const val KEY_ACTIVITY_TITLE: String =
            "com.brivitra.patientengagement.problemlist.ed.ProblemListFragment.KEY_ACTIVITY_TITLE"
    }
}
