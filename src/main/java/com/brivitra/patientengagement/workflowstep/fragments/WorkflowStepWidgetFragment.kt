/*
 * Shows one workflow-step widget as a card. The factory packs the widget model and an optional
 * encounter context into the fragment arguments, and onCreate reads them back. onViewCreated finds
 * the card's views and binds them in two passes: the type pass sets title, icon, click handling,
 * capsule shape and unread colors, then the details pass sets details text, the new-data badge and
 * title emphasis. The widget and encounter context are shared fields read by every bind and by the
 * click path, so the context must be non-null whenever the widget type is set.
 */
package com.brivitra.patientengagement.workflowstep.fragments

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.component.NavigationType
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.MyChartCardView
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import com.brivitra.patientengagement.workflowstep.R
import com.brivitra.patientengagement.workflowstep.models.WorkflowStepWidget

/**
 * Fragment used to showcase a Workflow Step widget.
 */
class WorkflowStepWidgetFragment : Fragment() {

    /**
     * Storing the data in arguments rather than fields lets the framework rebuild the fragment
     * with the same widget after recreation, since arguments are kept while fields are not.
     */
    companion object FACTORY {
            /**
            * Creates a WorkflowStepWidgetFragment
            * @param widgetData the data that the fragment should bind and display
            * @param context the encounter context of the workflow step
            * @return a new instance of WorkflowStepWidgetFragment
            */
         fun newInstance(widgetData: WorkflowStepWidget, context: EncounterContext?): WorkflowStepWidgetFragment{
            val fragment = WorkflowStepWidgetFragment()

            val args = Bundle()
            // These keys must match the ones onCreate reads, or the widget comes back null and
            // onCreate throws.
            args.putParcelable("widgetData",widgetData)
            args.putParcelable("encounterContext",context)

            fragment.arguments = args

            return fragment
        }
    }

    private lateinit var mainCard: MyChartCardView
    private lateinit var widgetIcon: ImageView
    private lateinit var deepLinkIcon: ImageView
    private lateinit var unreadIndicatorView: View

    private lateinit var widgetTitleText: MyChartTextView

    private lateinit var titleTextContainer: ConstraintLayout
    private lateinit var newDataTextContainer: FrameLayout
    private lateinit var newDataText: MyChartTextView

    private lateinit var widgetDetailsText: MyChartTextView
    private lateinit var widgetDetailsContainer: ConstraintLayout

    /**
     * Font scale at or above which the new-data capsule gets its small-corner background; for
     * example 1.3 keeps the layout default while 1.5 or 2.0 switch. Nothing reassigns it.
     */
    private var fontScaleThreshold: Float = 1.5F
    /**
     * Set only in onCreate and only when arguments exist; without them, onViewCreated throws an
     * UninitializedPropertyAccessException on first access.
     */
    private lateinit var widgetData: WorkflowStepWidget
    private var encounterContext: EncounterContext? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val widget: WorkflowStepWidget? = it.getParcelableCompat("widgetData", WorkflowStepWidget::class.java)
            // A missing or wrongly typed widget throws a NullPointerException here, at creation
            // rather than at bind time.
            widgetData = widget!!
            // May stay null, but bindWidgetType and openWidgetDetail force-unwrap it whenever the
            // widget type is non-null.
            encounterContext = it.getParcelableCompat("encounterContext", EncounterContext::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_workflow_step_widget, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! turns a missing view id into an immediate exception instead of a later null
        // access.
        mainCard = view.findViewById<MyChartCardView>(R.id.widget_card_view)!!
        widgetIcon = view.findViewById<ImageView>(R.id.widget_icon)!!
        unreadIndicatorView = view.findViewById<View>(R.id.unread_indicator_view)!!
        widgetTitleText = view.findViewById<MyChartTextView>(R.id.title_text)!!
        titleTextContainer = view.findViewById<ConstraintLayout>(R.id.title_text_container)!!
        newDataTextContainer = view.findViewById<FrameLayout>(R.id.new_data_text_container)!!
        newDataText = view.findViewById<MyChartTextView>(R.id.new_data_text)!!
        widgetDetailsText = view.findViewById<MyChartTextView>(R.id.details_text)!!
        widgetDetailsContainer = view.findViewById<ConstraintLayout>(R.id.details_text_container)!!
        deepLinkIcon = view.findViewById<ImageView>(R.id.deep_link_icon)!!


        // The type pass runs first so the capsule background is chosen before applyUnreadColors
        // tints it. The details pass then sets visibility and the title styling.
        bindWidgetType(widgetData.widgetType)
        bindWidgetDetails(widgetData)
    }


    /**
     * Binds the Workflow Step widget details stored in the given WorkflowStepWidget object to the view.
     * @param widgetData the Workflow Step data model containing the details to display.
     */
    private fun bindWidgetDetails(widgetData: WorkflowStepWidget) {
        //Details
        if (!widgetData.details.isNullOrEmpty()) {
            widgetDetailsText.text = widgetData.details
            widgetDetailsContainer.visibility = View.VISIBLE
            // With details present, the title's bottom margin is zeroed so it sits right above the
            // details. Reassigning layoutParams makes the view lay out again, which editing the
            // object in place would not.
            val titleTextLayoutParams : ConstraintLayout.LayoutParams = titleTextContainer.layoutParams as ConstraintLayout.LayoutParams
            titleTextLayoutParams.bottomMargin = 0
            titleTextContainer.layoutParams = titleTextLayoutParams
        } else {
            //Clear the details text view
            widgetDetailsText.text = ""
            widgetDetailsContainer.visibility = View.GONE
            val titleTextLayoutParams : ConstraintLayout.LayoutParams = titleTextContainer.layoutParams as ConstraintLayout.LayoutParams
            // With no details, the bottom margin copies the top margin, so the title has equal
            // space above and below it.
            titleTextLayoutParams.bottomMargin = titleTextLayoutParams.topMargin
            titleTextContainer.layoutParams = titleTextLayoutParams
        }
        //New data
        if (!widgetData.newData.isNullOrEmpty()) {
            newDataText.text = widgetData.newData
            widgetTitleText.setFontRamp(FontRamp.H4)
            widgetTitleText.setTextColor(resources.getColor(R.color.status_badge_unread_text, activity?.theme))
            newDataTextContainer.visibility = View.VISIBLE
            unreadIndicatorView.visibility = View.VISIBLE
        } else {
            //Clear the new data text view and hide component
            newDataText.text = ""
            widgetTitleText.setFontRamp(FontRamp.Body)
            widgetTitleText.setTextColor(Color.BLACK)
            newDataTextContainer.visibility = View.GONE
            unreadIndicatorView.visibility = View.GONE
        }

        // view is null before onCreateView or after the view is destroyed; the ?. then skips the
        // invalidate.
        view?.invalidate()
    }

    /**
     * Binds the Workflow Step widget information based on the WorkflowStepWidget.WidgetType enum to the view.
     * @param widgetType the widget type enum indicating widget UI
     */
    private fun bindWidgetType(widgetType: WorkflowStepWidget.WidgetType?) {
        // A null type hides the whole card and returns before title, icon, click setup and unread
        // colors. onViewCreated still runs the details pass afterwards.
        if(widgetType == null){
            mainCard.visibility = View.GONE
            return
        }

        widgetTitleText.text = requireContext().getString(widgetType.widgetTitle)

        widgetIcon.setImageResource(widgetType.widgetIcon)

        // Only a type that passes hasSecurity gets a click listener, focus, the button role and
        // the arrow icon. Otherwise the arrow is made INVISIBLE, which keeps its space so the
        // title does not shift.
        if (widgetType.hasSecurity(encounterContext!!)){
            // Set up the onClicks
            mainCard.setOnClickListener{ handleMainCardClick(this) }

            mainCard.isClickable = true
            mainCard.isFocusable = true

            // Configure accessibility
            AccessibilityUtil.setAccessibilityRole(mainCard, AccessibilityUtil.Role.BUTTON)
            deepLinkIcon.setImageResource(R.drawable.arrowrightsmall)
        } else {
            deepLinkIcon.visibility = View.INVISIBLE
        }

        // For example, a fontScale of exactly 1.5 passes the >= test and swaps the drawable; at
        // 1.3 the layout's own background stays.
        if (resources.configuration.fontScale >= fontScaleThreshold) {
            newDataTextContainer.background = AppCompatResources.getDrawable(
                requireContext(),
                R.drawable.new_data_text_capsule_small_corners
            )
        }

        applyUnreadColors()
    }

    /**
     * Sets the appropriate unread colors based on encounter and theme
     */
    private fun applyUnreadColors(){
        // Runs only when the encounter context has an organization with a theme; otherwise the
        // layout's default colors remain.
        encounterContext?.organization?.theme?.let {theme ->
            newDataText.setTextColor(resources.getColor(R.color.status_badge_unread_text, activity?.theme))

            val newDataTextBackground = newDataTextContainer.background
            if(newDataTextBackground is GradientDrawable){
                // mutate keeps these color changes from reaching other views that share the same
                // drawable state.
                newDataTextBackground.mutate()
                // The stroke width of 1 is in pixels.
                newDataTextBackground.setStroke(1, resources.getColor(R.color.status_badge_unread_back, activity?.theme))
                newDataTextBackground.setColor(theme.getBrandedColor(context, IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR))
            }

            val indicatorBackground = unreadIndicatorView.background
            if(indicatorBackground is GradientDrawable){
                indicatorBackground.mutate()
                indicatorBackground.setColor(resources.getColor(R.color.status_badge_unread_back, activity?.theme))
            }
        }
    }

    /**
     * Called when the main card is clicked, loads the detail screen.
     */
    private fun handleMainCardClick(fragment: WorkflowStepWidgetFragment){
        fragment.openWidgetDetail()
    }

    /**
     * Loads the widget's detail screen if the user is able to view the details.
     */
    fun openWidgetDetail(): Boolean {
        // Security is checked again at click time. The method returns true whenever access is
        // allowed, even if no launch fragment comes back or the context is not an IComponentHost.
        // So true reports permission, not that navigation happened.
        if(widgetData.widgetType!!.hasSecurity(encounterContext!!)){
            val fragment = widgetData.widgetType!!.getLaunchFragment(encounterContext!!, requireContext(), requireContext().getString(widgetData.widgetType!!.widgetTitle))
            // Navigation goes through the hosting context, which must implement IComponentHost;
            // otherwise nothing opens.
            if(fragment != null && context is IComponentHost){
                val componentHost = context as IComponentHost
                componentHost.navigateTo(
                    fragment,
                    NavigationType.NEW_WORKFLOW
                )
            }
            return true
        }
        return false
    }

    /**
     * Updates the widget information stored in the fragment and displays the new data.
     * @param widgetData the new widget data to be applied to the Fragment.
     */
    fun updateWidgetData(widgetData: WorkflowStepWidget){
        // Only the details pass runs again. A different widgetType in the new data does not rebind
        // title, icon or clicks, though openWidgetDetail will read the new type. The views must
        // already exist, or the lateinit access throws.
        this.widgetData = widgetData
        bindWidgetDetails(widgetData)
    }

    /**
     * Returns the text currently shown, which is empty after the details were cleared. It throws
     * if called before onViewCreated.
     */
    fun getWidgetDetailsText(): String{
        return widgetDetailsText.text.toString()
    }

    /**
     * Returns the shown new-data text, which is empty when the badge is hidden.
     */
    fun getNewDataText(): String{
        return newDataText.text.toString()
    }
}
