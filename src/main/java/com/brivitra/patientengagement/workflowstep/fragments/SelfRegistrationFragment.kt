/*
 * Displays one self-registration entry. create packs the registration and encounter into
 * arguments, onCreate unpacks them, and onViewCreated finds the views, applies colors and binds
 * the data. Binding sets the title style, switches between the in-progress capsule and the unread
 * dot, and wires the button to a deep link. Pressing the button marks the parent
 * WorkflowStepFragment for refresh before handing the registration id to the deep-link component.
 * Callers can swap data later with setSelfRegistrationData and read state through the getters,
 * which need onCreate or onViewCreated to have run first.
 */
package com.brivitra.patientengagement.workflowstep.fragments

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.workflowstep.R
import com.brivitra.patientengagement.workflowstep.models.SelfRegistration
import com.brivitra.patientengagement.workflowstep.utilities.TimeOfDayHelper
import com.brivitra.patientengagement.workflowstep.utilities.TimeOfDayHelper.TimeOfDay

/**
 * A simple [Fragment] subclass.
 */
class SelfRegistrationFragment : Fragment() {

    /**
     * View references are lateinit and set in onViewCreated, so any method that touches them
     * before then throws UninitializedPropertyAccessException.
     */
    private lateinit var _selfRegLayout: LinearLayout
    private lateinit var _unreadIndicatorView: View
    private lateinit var _selfRegTitleText: MyChartTextView
    private lateinit var _selfRegInProgressContainer: FrameLayout
    private lateinit var _selfRegInProgressText: MyChartTextView
    private lateinit var _launchSelfRegButton: Button

    /**
     * Set in onCreate from the arguments and replaced by setSelfRegistrationData; the current*
     * getters read it and throw if called before it is assigned.
     */
    private lateinit var _selfRegData: SelfRegistration
    private var encounterContext: EncounterContext? = null

    val currentStatus: String? get() = _selfRegData.status
    val currentMessage: String? get() = _selfRegData.message
    val currentTitle: String? get() = _selfRegData.title

    /**
     * A background that is not a GradientDrawable, including null, fails the is check and is left
     * unchanged.
     */
    private fun applyStatusColors() {
        // Update the "in progress" capsule colors
        _selfRegInProgressText.setTextColor(resources.getColor(R.color.status_badge_pending_fore, activity?.theme))

        // Mutate the background drawable so each fragment gets its own copy
        _selfRegInProgressContainer.background.let { background ->
            if (background is GradientDrawable) {
                background.mutate()
                background.setStroke(1, resources.getColor(R.color.status_badge_pending_border, activity?.theme))
                background.setColor(resources.getColor(R.color.status_badge_pending_back, activity?.theme))
            }
        }

        // And update the unread indicator, too
        _unreadIndicatorView.background.let { background ->
            if (background is GradientDrawable) {
                background.mutate()
                background.setColor(resources.getColor(R.color.status_badge_unread_back, activity?.theme))
            }
        }
    }

    private fun applyThemeColors() {
        _selfRegInProgressContainer.background?.let { background ->
            if (background is GradientDrawable) {
                // The corner radius is the text size times the scaled density, plus 6 dp in
                // pixels; for example, textSize 28 px with scaledDensity 2 and density 2 gives 56
                // + 12 = 68 px.
                val radiusPx = 6f * resources.displayMetrics.density
                val largeTextSize = _selfRegInProgressText.textSize * resources.displayMetrics.scaledDensity

                // These hex colors are applied first, but applyStatusColors at the end of this
                // method overwrites the text color, stroke and fill; only the corner radius set
                // here remains.
                var selfReg_in_progress_text_color = Color.parseColor("#935D15")
                var selfReg_in_progress_border_color = Color.parseColor("#FFA020")
                var selfReg_in_progress_bg_color = Color.parseColor("#FFE8C9")

                _selfRegInProgressText.setTextColor(selfReg_in_progress_text_color)
                background.mutate()
                background.setStroke(1, selfReg_in_progress_border_color)
                background.setColor(selfReg_in_progress_bg_color)
                background.cornerRadius = largeTextSize + radiusPx
            }
        }

        // Background color for the entire self-reg section.
        // Time-of-day check.
        when (TimeOfDayHelper.getTimeOfDay()) {
            // The section background depends only on the time of day at view creation and stays
            // until the view is rebuilt, because only onViewCreated calls this method.
            TimeOfDay.Morning -> _selfRegLayout.setBackgroundColor(resources.getColor(R.color.to_do_background_morning, activity?.theme))
            TimeOfDay.Afternoon -> _selfRegLayout.setBackgroundColor(resources.getColor(R.color.to_do_background_afternoon, activity?.theme))
            TimeOfDay.Evening -> _selfRegLayout.setBackgroundColor(resources.getColor(R.color.to_do_background_evening, activity?.theme))
        }

        applyStatusColors()
    }

    private fun bindSelfRegistration(selfRegistrationData: SelfRegistration) {
        _selfRegTitleText.text = selfRegistrationData.title

        // Any value but true takes this branch; only true uses the H4 style and shows the
        // unread dot.
        if (selfRegistrationData.isUnread != true) {
            _selfRegTitleText.setFontRamp(FontRamp.Body)
            _selfRegTitleText.setTextColor(Color.BLACK)

            _selfRegInProgressContainer.visibility = View.VISIBLE
            _unreadIndicatorView.visibility = View.GONE
        } else {
            _selfRegTitleText.setFontRamp(FontRamp.H4)
            _selfRegTitleText.setTextColor(resources.getColor(R.color.status_badge_unread_text, activity?.theme))

            _selfRegInProgressContainer.visibility = View.GONE
            _unreadIndicatorView.visibility = View.VISIBLE
        }

        // The listener captures this data object, so each rebind replaces it and a click always
        // uses the most recently bound registration.
        _launchSelfRegButton.setOnClickListener {
            launchDeepLink(selfRegistrationData)
        }

        view?.invalidate()
    }

    private fun launchDeepLink(selfRegistration: SelfRegistration) {
        // If no deep-link component is registered, the run block is skipped, so neither the parent
        // refresh nor the link launch happens.
        val deepLinkComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(
            ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI::class.java,
        )
        deepLinkComponentAPI?.run {
            val csn = encounterContext?.encounter?.identifier
            var components = HashMap<String, String>()
            if (csn != null) {
                components["csn"] = csn
            }

            // Let the parent workflow step fragment know it should refresh
            val wfParent = parentFragment as? WorkflowStepFragment

            // The refresh mark is set before the link is handed off, and it is skipped when the
            // parent is not a WorkflowStepFragment.
            wfParent?.markForRefresh()
            // The registration id is passed as the URL, and the Boolean-style result of
            // canHandleUrl is not used here.
            canHandleUrl(requireContext(), selfRegistration.registrationId)
        }
    }

    /**
     * Returns true exactly when the last bind saw isUnread as anything other than true.
     */
    fun isProgressVisible(): Boolean {
        return _selfRegInProgressContainer.visibility == View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.also {
            // If the arguments hold no registration data, the !! throws here; if the arguments
            // themselves are null, the block is skipped and _selfRegData stays unset until its
            // first use throws.
            _selfRegData = it.getParcelableCompat(
                ARG_SELF_REG_DATA,
                SelfRegistration::class.java,
            )!!

            // The encounter context may be absent; launchDeepLink is the only place that reads it.
            encounterContext = it.getParcelableCompat(
                ARG_ENCOUNTER_CONTEXT,
                EncounterContext::class.java,
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_ed_self_reg, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        _unreadIndicatorView = view.findViewById<View>(R.id.unread_indicator_view)!!
        _selfRegLayout = view.findViewById<LinearLayout>(R.id.ed_self_reg_layout)!!
        _selfRegTitleText = view.findViewById<MyChartTextView>(R.id.ed_self_reg_title_text)!!
        _selfRegInProgressContainer = view.findViewById<FrameLayout>(R.id.ed_self_reg_progress_capsule)!!
        _selfRegInProgressText = view.findViewById<MyChartTextView>(R.id.ed_self_reg_progress_text)!!
        _launchSelfRegButton = view.findViewById<Button>(R.id.ed_self_reg_button)!!

        // Colors are applied before binding, and binding changes only the title style, visibility
        // and click listener, not the capsule or section colors.
        applyThemeColors()
        bindSelfRegistration(_selfRegData)
    }

    companion object Factory {
        private const val ARG_SELF_REG_DATA = "selfRegData"
        private const val ARG_ENCOUNTER_CONTEXT = "encounterContext"

        fun create(
            selfRegistrationData: SelfRegistration,
            context: EncounterContext?,
        ): SelfRegistrationFragment {
            // create is the only path that fills the arguments onCreate expects, so a fragment
            // made with the bare constructor fails at its first data access.
            val fragment: SelfRegistrationFragment = SelfRegistrationFragment()
            val args = Bundle()

            args.putParcelable(ARG_SELF_REG_DATA, selfRegistrationData)
            args.putParcelable(ARG_ENCOUNTER_CONTEXT, context)
            fragment.arguments = args

            return fragment
        }
    }

    fun getTitleText(): String {
        // Reads from the bound view rather than the data, so it needs onViewCreated to have run.
        return _selfRegTitleText.text.toString()
    }

    fun getRegistrationId(): String? {
        return _selfRegData.registrationId
    }

    fun setSelfRegistrationData(selfRegistrationData: SelfRegistration) {
        // Rebinds immediately, so it must be called after onViewCreated; the arguments are not
        // updated, so a recreated fragment shows the data passed to create again.
        this._selfRegData = selfRegistrationData
        bindSelfRegistration(selfRegistrationData)
    }
}
