/*
 * Hosts the bedside AVS for one encounter and chooses the view by how many bedside summaries the
 * server returns. onCreate reads the encounter context, header flag and title from the arguments.
 * onCreateView requests the summaries. For exactly one summary it embeds an AvsPdfFragment with
 * this fragment as its AvsLoadCallback; for two or more it embeds a web view fragment built with
 * "bedside-avs". Zero summaries, a request error, a commit exception and a PDF load failure all
 * end in onLoadFailed, which shows a toast and clears the component host's content.
 */
package com.brivitra.patientengagement.visits.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.visits.AvsRequests
import com.brivitra.patientengagement.visits.R
import com.brivitra.patientengagement.visits.AvsFragmentManager
import com.brivitra.patientengagement.visits.models.AvsLoadCallback

class BedsideAvsFragment : Fragment(), AvsLoadCallback {

    private var encounterContext: EncounterContext? = null
    /**
     * Set only in the multi-summary branch, so only that branch gets a reload from onResume.
     */
    private var webFragment: MyChartWebViewFragment? = null
    /**
     * Assigned in onCreateView before the request starts, so the success callback can hide it.
     */
    private lateinit var _loadingView: View
    private var showHeader = true
    private var activityTitle: String? = ""

    /**
     * Also called by AvsPdfFragment through setCallback. It clears content with setContent(null)
     * on the host found by findComponentHost; if no host is found, only the toast shows.
     */
    override fun onLoadFailed() {
        activity?.let { Toast.makeText(it, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show() }
        findComponentHost()?.setContent(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        encounterContext = requireArguments().getParcelable(ENCOUNTER_CONTEXT)
        showHeader = requireArguments().getBoolean(SHOW_HEADER)
        activityTitle = requireArguments().getString(ACTIVITY_TITLE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.bedside_avs_activity_fragment, container, false)
        _loadingView = view.findViewById<View>(R.id.wp_bedside_avs_loadingview)!!
        _loadingView.visibility = View.VISIBLE

        val appComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(
            ComponentAPIKey.Application,
            IApplicationComponentAPI::class.java,
        )
        val userAgent = appComponentAPI?.userAgent ?: ""

        AvsRequests.getInstance()
            .getBedsideSummaries(encounterContext, userAgent, true)
            .onSuccess { response ->
                val (bedsideSummaries) = response
                // Example: one summary gives an AvsPdfFragment for that summary's dcsID, orgID and
                // title, with any null turned into an empty string. Three summaries give the web
                // view, and an empty list gives null.
                val webViewModel = when (bedsideSummaries.size) {
                    1 -> AvsPdfFragment.create(
                        encounterContext,
                        bedsideSummaries[0].dcsID.orEmpty(),
                        bedsideSummaries[0].orgID.orEmpty(),
                        bedsideSummaries[0].title.orEmpty(),
                        activityTitle,
                    ).also { it.setCallback(this) }

                    in 2..Int.MAX_VALUE -> {
                        // Without an encounter context this branch yields null, which reports
                        // failure below.
                        val ec = encounterContext
                        ec?.let {
                            val params = ArrayList<Parameter?>().also {
                                // The header flag from the arguments reaches the page as the
                                // string "true" or "false".
                                it.add(Parameter("showHeader", showHeader.toString()))
                            }
                            MyChartWebViewFragment.newInstance(
                                MyChartWebArgs(it, it, it, "bedside-avs", params),
                                AvsFragmentManager.newInstance(it),
                                activityTitle,
                                MyChartWebViewFragment.ButtonStyle.FINISH_LATER,
                            ).also { webFragment = it }
                        }
                    }

                    else -> null
                }

                // A null result, from zero summaries or no encounter context, reports failure.
                // A commit exception, for example after the fragment is detached, also reports failure.
                webViewModel?.let {
                    try {
                        childFragmentManager.beginTransaction()
                            .replace(R.id.wp_bedside_avs_activity, it)
                            .commitAllowingStateLoss()
                    } catch (_: Exception) {
                        onLoadFailed()
                    }
                } ?: run { onLoadFailed() }

                // Runs after both the commit and the failure branch above, so the spinner hides
                // either way; the onError path leaves it visible.
                _loadingView.visibility = View.GONE
            }
            .onError { onLoadFailed() }
            .run()

        return view
    }

    override fun onResume() {
        // Runs before super.onResume; while webFragment is null, nothing is reloaded.
        webFragment?.reloadPage()
        super.onResume()
    }

    private fun findComponentHost(): IComponentHost? {
        // Prefers the parent fragment as the host. If it does not implement IComponentHost, the
        // activity is tried, and the result is null when neither does.
        var hostParent: Any? = parentFragment
        if (hostParent !is IComponentHost) {
            hostParent = activity
        }
        return hostParent as? IComponentHost
    }

    companion object FACTORY {
        private const val ENCOUNTER_CONTEXT = "ENCOUNTER_CONTEXT"
        private const val SHOW_HEADER = "SHOW_HEADER"
        private const val ACTIVITY_TITLE = "ACTIVITY_TITLE"

        /**
         * The keys are private, so arguments must be built here for onCreate to read them.
         */
        fun create(encounterContext: EncounterContext, showHeader: Boolean, activityTitle: String?): BedsideAvsFragment {
            val args = Bundle()
            args.putParcelable(ENCOUNTER_CONTEXT, encounterContext)
            args.putBoolean(SHOW_HEADER, showHeader)
            args.putString(ACTIVITY_TITLE, activityTitle)
            val fragment = BedsideAvsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
