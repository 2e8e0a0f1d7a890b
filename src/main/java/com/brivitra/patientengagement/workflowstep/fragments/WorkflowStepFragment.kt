/*
 * Shows the patient's current workflow step as a header card, a self-registration child fragment
 * and a stack of widget child fragments, all filled from one WorkflowStepService response.
 * onViewCreated binds the views, shows the loading indicator, prepares the header and sends the
 * first request, whose result goes through onStepLoaded or onStepError. Refreshes start from
 * onAutoRefresh, a badge-invalidated broadcast or markForRefresh, and their result goes through
 * onRefreshLoaded. showDetails compares new data with the child fragments and queues accessibility
 * announcements, which only onRefreshLoaded speaks as one message. Results that arrive while the
 * fragment is not resumed are parked in pending fields and applied in onResume.
 */
package com.brivitra.patientengagement.workflowstep.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.StaticLayout
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
import com.brivitra.patientengagement.core.locales.TextAlignment
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.core.utilities.LocaleUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.brivitra.patientengagement.workflowstep.R
import com.brivitra.patientengagement.workflowstep.WorkflowStepService
import com.brivitra.patientengagement.workflowstep.models.CurrentStep
import com.brivitra.patientengagement.workflowstep.models.CurrentWorkflowStepDetails
import com.brivitra.patientengagement.workflowstep.models.GetCurrentWorkflowStepResponse
import com.brivitra.patientengagement.workflowstep.models.SelfRegistration
import com.brivitra.patientengagement.workflowstep.models.WorkflowStepWidget
import com.brivitra.patientengagement.workflowstep.models.WorkflowStepWidget.WidgetType
import com.brivitra.patientengagement.workflowstep.utilities.TimeOfDayHelper
import com.brivitra.patientengagement.workflowstep.utilities.TimeOfDayHelper.TimeOfDay

/**
 * Implements AutoRefreshWidgette so the host can call onAutoRefresh. Build instances through
 * newInstance so the arguments carry the encounter context that onCreate reads.
 */
internal class WorkflowStepFragment() : Fragment(), IMyChartNowComponentAPI.AutoRefreshWidgette {

    /**
     * Read from the arguments in onCreate and may stay null. When it is null, requests are sent
     * with an empty encounter identifier and organization name.
     */
    private var encounterContext: EncounterContext? = null

    private lateinit var _errorView: FrameLayout
    private lateinit var _errorText: MyChartTextView
    private lateinit var _contentStackView: LinearLayout
    private lateinit var _widgetStack: LinearLayout
    private lateinit var _currentStepGroup: FrameLayout
    private lateinit var _currentStepLayout: LinearLayout
    private lateinit var _titleRow: CardView
    private lateinit var _headerGradient: FrameLayout
    private lateinit var _currentStepIconContainer: CardView
    private lateinit var _currentStepIcon: ImageView
    private lateinit var _currentStepTitleText: MyChartTextView
    private lateinit var _currentStepDetailsText: MyChartTextView
    private lateinit var _readMoreButton: MyChartTextView
    private lateinit var _selfRegContainer: FragmentContainerView
    private lateinit var _loadingIndicator: View
    /**
     * Created on the first self-registration data that has a title and updated in place after
     * that. It is never removed, even when later data hides the container.
     */
    private var selfRegFragment: SelfRegistrationFragment? = null
    /**
     * Widget fragments in the order they were inserted. Entries are removed here whenever their
     * type drops out of widgetFragmentsByButton.
     */
    private var widgetFragments = ArrayList<WorkflowStepWidgetFragment>()
    /**
     * Holds at most one fragment per widget type. showWidgets replaces the whole map on each call,
     * so it always reflects the last response applied.
     */
    private var widgetFragmentsByButton = HashMap<WidgetType, WorkflowStepWidgetFragment>()
    /**
     * Read from shared preferences in setupHeader, flipped by the read-more button, and used by
     * updateTruncation.
     */
    private var expanded = false
    /**
     * Details that arrived while the fragment was not resumed. onResume applies them and then
     * clears this field.
     */
    private var pendingDetails: CurrentWorkflowStepDetails? = null
    /**
     * Set when a failure arrives while the fragment is not resumed. In onResume it takes priority
     * over pendingDetails, which is then dropped.
     */
    private var pendingError = false
    private var pendingRefresh = false
    /**
     * Pieces are joined with no separator, so every piece added through announce ends with its own
     * space or ". ".
     */
    private var pendingAnnouncements: ArrayList<String> = arrayListOf()


    /**
     * Registered in onCreateView and unregistered in onDestroyView, so it only reacts while the
     * fragment has a view.
     */
    private val updateReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // Both extras must be present, but only the activity key is read; the
            // encounter-context extra is not compared with this fragment's encounter.
            if ((intent.hasExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ACTIVITY") &&
                        intent.hasExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ENCOUNTER_CONTEXT"))
            ) {
                // Handle the case where the extra values are present
                val eventKey = intent.getStringExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ACTIVITY")
                if(eventKey != null) {
                    // The key is matched case-insensitively. Any other key is ignored.
                    if(eventKey.equals("WB_RESULTS", ignoreCase = true)) {
                        onAutoRefresh()
                    }
                }
            }
        }
    }

    /**
     * Called when the collapse button is clicked.
     */
    private fun onReadMoreClick(view: View) {
        // The clicked view is not used; every click just flips the expanded state.
        toggleExpanded()
    }

    /**
     * Called if the associated WebService fails.
     */
    private fun onStepError(e: WebServiceFailedException) {
        // The view is only touched when the fragment is resumed; otherwise the error is flagged
        // for onResume.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            showError()
        } else {
            pendingError = true
        }
        // The loading indicator is hidden in both branches.
        hideLoading()
    }

    /**
     * Called if the associated WebService succeeds.
     */
    private fun onStepLoaded(response: GetCurrentWorkflowStepResponse?) {
        if (response != null) {
            // If the response exists but has no details, nothing is shown and no error is flagged;
            // the loading indicator is still hidden below.
            response.workflowStepDetails?.let {
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    showDetails(it)
                } else {
                    pendingDetails =it
                }
            }
        } else {
            // If this happens after the fragment is paused, just store it as a pending action.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                showError()
            } else {
                pendingError = true
            }
        }
        hideLoading()
        // The step layout becomes visible after every success callback, including one with a null
        // response.
        _currentStepLayout.visibility = View.VISIBLE
    }

    /**
     * Applies new details from the model to the Current Step view.
     */
    private fun showCurrentStep(currentStep: CurrentStep?)
    {
        // A null step or an empty title hides the whole current-step group and leaves its other
        // views unchanged.
        if (currentStep == null || currentStep.title.isNullOrEmpty())
        {
            _currentStepGroup.visibility = View.GONE
        }
        else
        {
            if (currentStep.title != _currentStepTitleText.text) {
                // The title is compared with the text already on screen, so the first title shown
                // is also queued as a change. The trailing space keeps it apart from the next
                // queued piece.
                announce(getString(R.string.wp_workflow_step_care_progressed, currentStep.title) + " ")
            }

            _currentStepGroup.visibility = View.VISIBLE
            _currentStepTitleText.text = currentStep.title
            _currentStepTitleText.setTextColor(requireContext().getColor(R.color.wp_White))
            _currentStepTitleText.setTypeface(Typeface.DEFAULT_BOLD)

            _currentStepDetailsText.text = currentStep.details
            // stepType is asserted non-null, so a step that has a title but no stepType throws a
            // NullPointerException here.
            _currentStepIcon.setImageResource(currentStep.stepType!!.workflowStepIcon)
            _currentStepIconContainer.setCardBackgroundColor(this.resources.getColor(currentStep.stepType!!.iconBackgroundColor,
                activity?.theme
            ))

            // The details text just changed, so its line count is measured again.
            updateTruncation()
        }

    }

    /**
     * Applies new details from the model to the whole view.
     */
    private fun showDetails(workflowStepData: CurrentWorkflowStepDetails) {
        // The error view is hidden before anything else. The three parts are applied in order, so
        // their announcements queue as step, then self-registration, then widgets.
        _errorView.visibility = View.GONE
        showCurrentStep(workflowStepData.currentStep)
        showSelfRegistration(workflowStepData.selfRegistration)
        showWidgets(workflowStepData.widgets)
    }

    /**
     * Applies new details from the model to the Self-Registration portion of the view.
     */
    private fun showSelfRegistration(selfRegData: SelfRegistration?) {
        // Holds the announcement text only; it has no effect on the view.
        var text: String? = ""
        val regFragment = selfRegFragment
        // Missing data or an empty title only hides the container. The existing child fragment is
        // kept, so data that comes back later goes through the update branch.
        if (selfRegData == null || selfRegData.title.isNullOrEmpty()) {
            _selfRegContainer.visibility = View.GONE
        } else {
            if (regFragment != null) {
                // The child is updated and the change announced only when the status, message or
                // title differs from what the child holds.
                if (regFragment.currentStatus != selfRegData.status
                    || regFragment.currentMessage != selfRegData.message
                    || regFragment.currentTitle != selfRegData.title
                ) {
                    regFragment.setSelfRegistrationData(selfRegData)
                    text = this.getString(R.string.wp_workflow_step_sef_reg_updated_announcement)
                    announce(text)
                }
            } else {
                val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
                val fragment = SelfRegistrationFragment.Factory.create(selfRegData, encounterContext)
                transaction.replace(R.id.ed_self_reg_fragment, fragment, null)
                // The reference is stored at once, without waiting for the commit, so the next
                // call takes the update branch.
                selfRegFragment = fragment
                transaction.commit()
                text = this.getString(R.string.wp_workflow_step_sef_reg_added_announcement)
                announce(text)
            }
            _selfRegContainer.visibility = View.VISIBLE
        }
    }

    /**
     * Applies new details from the model to the Widgets portion of the view.
     */
    private fun showWidgets(workflowStepWidgets: ArrayList<WorkflowStepWidget>?) {
        // Collects the fragment for every typed widget in this response and becomes the new
        // widgetFragmentsByButton.
        val newList = HashMap<WidgetType, WorkflowStepWidgetFragment>()
        // One transaction covers all additions and removals and is committed at the end.
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        if (workflowStepWidgets != null) {
            for (widget in workflowStepWidgets) {
                val buttonType = widget.widgetType
                // Widgets with a null type are skipped. If that type was shown before, it is not
                // added to newList, so the removal loop below drops it.
                if (buttonType != null) {
                    val existingFragment = widgetFragmentsByButton[buttonType]
                    if (existingFragment != null) {
                        var text: String = ""

                        // Only details or new-data values that are non-blank and differ from the
                        // fragment's current text are announced. Example: details change from "2
                        // new" to "3 new" and new data is unchanged, so the text becomes "3 new.
                        // ", which then gets the updated message and the widget title in front of
                        // it.
                        if(widget.details != null && !widget.details.isNullOrBlank()
                            && existingFragment.getWidgetDetailsText() != widget.details) {
                            text += widget.details + ". "
                        }

                        if(widget.newData != null && !widget.newData.isNullOrBlank()
                            && existingFragment.getNewDataText() != widget.newData) {
                            text += widget.newData + ". "
                        }

                        if(text.isNotBlank()) {
                            text = getString(
                                R.string.wp_workflow_step_button_updated_announcement,
                                getString(buttonType.widgetTitle)
                            ) + " " + text
                            announce(text)
                        }

                        // Data is pushed to the fragment even when nothing changed and nothing was
                        // announced.
                        existingFragment.updateWidgetData(widget)
                        newList[buttonType] = existingFragment
                    } else {
                        // A new widget is always announced: the added message with the widget's
                        // title, followed by any non-blank details and new data.
                        var text: String = getString(R.string.wp_workflow_step_button_added_announcement,
                            getString(buttonType.widgetTitle)) + " "
                        if(widget.details != null && !widget.details.isNullOrBlank()) {
                            text += widget.details + ". "
                        }

                        if(widget.newData != null && !widget.newData.isNullOrBlank()) {
                            text += widget.newData + ". "
                        }
                        announce(text)
                        val newFragment = WorkflowStepWidgetFragment.FACTORY.newInstance(widget, encounterContext)
                        // New fragments are added to widget_stack in the order they appear in the
                        // response.
                        transaction.add(R.id.widget_stack, newFragment, null)
                        // Inserted at an index equal to the number of widgets from this response
                        // that have been handled so far.
                        widgetFragments.add(newList.size, newFragment)
                        newList[buttonType] = newFragment
                    }
                }
            }
        }
        // Remove any views that are no longer needed
        for (oldButtonType in widgetFragmentsByButton.keys) {
            if (newList[oldButtonType] == null) {
                val oldFragment = widgetFragmentsByButton[oldButtonType]
                _widgetStack.removeView(oldFragment?.view)
                oldFragment?.let { transaction.remove(it); widgetFragments.remove(it) }
            }
        }
        // The map is swapped before the commit, so later lookups see the new set at once.
        widgetFragmentsByButton = newList
        transaction.commit()
    }


    /**
     * Refresh results come here. A response without details is ignored, so the content already
     * shown stays.
     */
    private fun onRefreshLoaded(response: GetCurrentWorkflowStepResponse) {
        response.workflowStepDetails?.let {
            if (this.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                // Clearing first means only the announcements made by this update are spoken.
                pendingAnnouncements.clear()
                showDetails(it)
                flushAnnouncements()
            }
            else
            {
                // When the fragment is not resumed, the details are parked. onResume applies them
                // later without flushing their announcements.
                pendingDetails = it
            }
        }
    }


    /**
     * Adds a message to announce once refresh completes
     */
    private fun announce(announcement: String)
    {
        // Nothing is spoken here. flushAnnouncements speaks the queue, and only onRefreshLoaded
        // calls it.
        pendingAnnouncements.add(announcement)
    }

    /**
     * Shows the error view.
     */
    private fun showError() {
        _errorView.visibility = View.VISIBLE
        // With no context the error text is set to null.
        _errorText.text = context?.resources?.getString(R.string.wp_generic_servererror)
        // Only the current step is hidden; the self-registration and widget sections stay as they
        // were.
        _currentStepGroup.visibility = View.GONE
    }


    /**
     * Sends out any pending announcements from data refresh
     */
    private fun flushAnnouncements()
    {
        // An empty queue produces no announcement.
        if(pendingAnnouncements.isEmpty()) return

        // Example: "Care progressed " and "Self-registration updated" join into one string, and
        // the section-updated message plus a space go in front of it.
        val message = pendingAnnouncements.joinToString("")
        // Wrap in a single composite announcement
        val fullAnnouncement = getString(R.string.wp_workflow_step_section_updated_announcement) + " " + message
        // With no view, nothing is spoken, but the queue is still cleared below.
        view?.announceForAccessibility(fullAnnouncement)
        pendingAnnouncements.clear()
    }

    /**
     * Toggles the expanded state of the view, causing the truncation to expand or collapse.
     */
    private fun toggleExpanded() {
        // The state is flipped, saved, then applied, so the saved value always matches what is
        // shown.
        expanded = !expanded
        saveExpandedState(expanded)
        updateTruncation()
    }

    /**
     * Applies the current expanded state by either expanding or truncating the details text.
     */
    private fun updateTruncation() {
        val truncation = measureTruncation(_currentStepDetailsText)

        // Text of eight lines or fewer is shown in full and the read-more button is hidden.
        if (truncation == TruncationState.NO_TRUNCATE) {
            _currentStepDetailsText.maxLines = Int.MAX_VALUE
            _readMoreButton.visibility = View.GONE
        } else {
            _readMoreButton.visibility = View.VISIBLE
            if (expanded) {
                // Expand text
                _currentStepDetailsText.maxLines = Int.MAX_VALUE

                // Load the existing chevron drawable
                val originalDrawable = BitmapFactory.decodeResource(
                    resources, R.drawable.chevrondown)
                // Create a bitmap with width and height equal to the original bitmap
                val rotatedBitmap = Bitmap.createBitmap(originalDrawable.width, originalDrawable.height, Bitmap.Config.ARGB_8888)

                // Create a canvas to rotate the drawable
                val canvas = Canvas(rotatedBitmap)
                // A half turn about the centre, so drawing the original at 0,0 produces a chevron
                // pointing up.
                canvas.rotate(
                    // Degrees
                    180.0f,
                    // Pivot X
                    originalDrawable.width / 2f,
                    // Pivot Y
                    originalDrawable.height / 2f
                )

                // Draw the original drawable on the canvas
                canvas.drawBitmap(originalDrawable, 0F, 0F, null)

                // Wrap the bitmap in a BitmapDrawable
                val rotatedDrawable = BitmapDrawable(resources, rotatedBitmap)

                // Scale up chevron icon
                val targetSize = (24 * resources.displayMetrics.density).toInt()
                rotatedDrawable.setBounds(0, 0, targetSize, targetSize)
                // The chevron is tinted with the button's text colour so the two match.
                rotatedDrawable.setTint(_readMoreButton.currentTextColor)
                _readMoreButton.setCompoundDrawables(null, null, rotatedDrawable, null)

                // Add expanded annotations to button label
                _readMoreButton.contentDescription = _readMoreButton.text.toString() + ", " +
                        context?.resources?.getString(
                            R.string.wp_core_ax_section_expanded
                        )
            } else {
                // TRUNCATE shows four lines. TRUNCATE_AND_TRIM shows three, so a blank fourth line
                // is not the last visible line.
                if (truncation == TruncationState.TRUNCATE)
                {
                    _currentStepDetailsText.maxLines = 4
                }
                else if (truncation == TruncationState.TRUNCATE_AND_TRIM)
                {
                    _currentStepDetailsText.maxLines = 3
                }


                // This check lets the requireContext call below run without throwing.
                if (context != null) {
                    val chevronDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.chevrondown)

                    // Scale the chevron icon
                    val targetSize = (24 * resources.displayMetrics.density).toInt()
                    chevronDrawable?.setBounds(0, 0, targetSize, targetSize)
                    chevronDrawable?.setTint(_readMoreButton.currentTextColor)
                    _readMoreButton.setCompoundDrawables(null, null, chevronDrawable, null)

                    // Add collapsed annotations to button label
                    _readMoreButton.contentDescription = _readMoreButton.text.toString() + ", " +
                            context?.resources?.getString(
                                R.string.wp_core_ax_section_collapsed
                            )
                }
            }
        }

        // Force view update
        _currentStepGroup.invalidate()
        // Invalidating and requesting layout makes the new maxLines and drawable take effect.
        _currentStepGroup.requestLayout()
    }


    /**
     * Returns false when there is no context or the key was never saved. It uses the same file and
     * key as saveExpandedState.
     */
    private fun loadExpandedState(): Boolean {
        val sharedPreferences = context?.getSharedPreferences("workflow_step_prefs", Context.MODE_PRIVATE)
        return sharedPreferences?.getBoolean("workflow_step_expanded", false) ?: false
    }

    /**
     * Persists the flag for whether the header is expanded
     */
    private fun saveExpandedState(isExpanded: Boolean) {
        val sharedPreferences = context?.getSharedPreferences("workflow_step_prefs", Context.MODE_PRIVATE)
        sharedPreferences?.let {
            val editor = it.edit()
            editor.putBoolean("workflow_step_expanded", isExpanded)
            // apply writes to disk in the background; the in-memory value updates at once.
            editor.apply()
        }
    }


    /**
     * Refresh failures leave the content shown and all pending flags unchanged.
     */
    private fun ignoreError(e: WebServiceFailedException) {
        // Ignore error - do not want to show error on failed refresh and don't want to clear out the old values
    }

    /**
     * Hides the loading indicator.
     */
    private fun hideLoading() {
        _loadingIndicator.visibility = View.GONE
    }

    /**
     * Applies the initial setup for the header section.
     */
    private fun setupHeader() {
        // Card elevation is set in pixels, not density-independent units.
        _titleRow.cardElevation = 6F
        _readMoreButton.text = getString(R.string.wp_workflow_step_additional_information)
        _readMoreButton.setOnClickListener {
                onReadMoreClick(
                    it
                )
            }

        // For right-to-left languages the gradient is mirrored to match the reading direction.
        if(LocaleUtil.getCurrentLocale().language.textAlignment == TextAlignment.RIGHTTOLEFT )
        {
            _headerGradient.layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        //Set background based on time of day
        val timeOfDay: TimeOfDay = TimeOfDayHelper.getTimeOfDay()
        // Each of the three times of day sets a matching card colour and gradient.
        when(timeOfDay) {
            TimeOfDay.Morning -> {
                _titleRow.setCardBackgroundColor(this.resources.getColor(R.color.header_background_morning, activity?.theme))
                _headerGradient.setBackgroundResource(R.drawable.header_gradient_morning)
            }
            TimeOfDay.Afternoon -> {
                _titleRow.setCardBackgroundColor(this.resources.getColor(R.color.header_background_afternoon, activity?.theme))
                _headerGradient.setBackgroundResource(R.drawable.header_gradient_day)
            }
            TimeOfDay.Evening -> {
                _titleRow.setCardBackgroundColor(this.resources.getColor(R.color.header_background_evening, activity?.theme))
                _headerGradient.setBackgroundResource(R.drawable.header_gradient_evening)
            }
        }

        // Loaded before any data arrives, so the first truncation pass already uses the saved
        // state.
        expanded = loadExpandedState()
    }

    /**
     * Shows the loading indicator.
     */
    private fun showLoading() {
        _loadingIndicator.visibility = View.VISIBLE
    }

    /**
     * Measures the truncation of a text view.
     *
     * @return the TruncationState
     */
    private fun measureTruncation(textView: TextView): TruncationState {
        // Only the text size is copied from the view. The layout uses the view's current width, so
        // the result depends on the view having been laid out.
        val textPaint = TextPaint()
        textPaint.isAntiAlias = true
        textPaint.textSize = textView.textSize
        val staticLayout = StaticLayout.Builder.obtain(
            textView.text,
            0,
            textView.text.length,
            textPaint,
            textView.width
        ).build()
        // Only truncate the details when they exceed 8 lines.
        // Allow the text to go to 4 lines followed by a 1 line read more button.
        if (staticLayout.lineCount > 8) {
            // Bounds of the fourth line
            val startOfLine = staticLayout.getLineStart(3)
            val endOfLine = staticLayout.getLineEnd(3)
            val lineText = staticLayout.text.subSequence(startOfLine, endOfLine)

            // Check if the line consists only of whitespace characters
            return if (lineText.toString().isBlank()) {
                TruncationState.TRUNCATE_AND_TRIM
            } else TruncationState.TRUNCATE
        }

        return TruncationState.NO_TRUNCATE
    }

    /**
     * The refresh sends the same request as the first load but shows no loading indicator. Its
     * success goes to onRefreshLoaded and its errors are ignored.
     */
    override fun onAutoRefresh() {
        val csn = encounterContext?.encounter?.identifier ?: ""
        val orgName = encounterContext?.organization?.organizationName ?: ""

        WorkflowStepService.getInstance().getCurrentWorkflowStep(encounterContext, csn, orgName)
            .onSuccess { response -> onRefreshLoaded(response) }
            .onError { e -> ignoreError(e) }
            .run()
    }

    /**
     * Tells the fragment it needs to refresh the next time it's resumed.
     */
    fun markForRefresh()
    {
        // onResume consumes this flag and resets it.
        pendingRefresh = true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Need to remeasure every time configuration changes
        _currentStepDetailsText.getViewTreeObserver().addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                updateTruncation()
                _currentStepDetailsText.getViewTreeObserver().removeOnGlobalLayoutListener(this)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            // Reads the same key that newInstance writes.
            this.encounterContext = arguments.getParcelableCompat(
                "encounterContext",
                EncounterContext::class.java
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val context: Context = requireContext()
        // The receiver is registered here and unregistered in onDestroyView, so the two stay
        // paired on every view create and destroy.
        BroadcastManager.registerReceiver(context, updateReceiver,
            "com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_BADGE_INVALIDATED"
        )

        // attachToRoot is false because the fragment manager attaches the view itself.
        return inflater.inflate(R.layout.fragment_workflow_step, container, false)
    }

    override fun onDestroyView() {
        BroadcastManager.unregisterReceiver(requireContext(), updateReceiver)
        super.onDestroyView()

    }

    override fun onResume() {
        super.onResume()
        // A pending error takes priority; any pending details are then dropped by the reset below.
        if (pendingError) {
            showError()
        } else {
            pendingDetails?.let { showDetails(it) }
        }
        if(pendingRefresh) {
            // The refresh starts after any pending result has been applied, and its result arrives
            // later through onRefreshLoaded.
            onAutoRefresh()
        }
        // All three flags are cleared on every resume, whether or not they were used.
        pendingError = false
        pendingDetails = null
        pendingRefresh = false
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each lookup is asserted non-null, so a layout missing any of these IDs throws here.
        _errorView = view.findViewById<FrameLayout>(R.id.error_view)!!
        _errorText = view.findViewById<MyChartTextView>(R.id.error_text)!!
        _contentStackView = view.findViewById<LinearLayout>(R.id.content_stack_view)!!
        _widgetStack = view.findViewById<LinearLayout>(R.id.widget_stack)!!
        _currentStepGroup = view.findViewById<FrameLayout>(R.id.current_step_group)!!
        _currentStepLayout = view.findViewById<LinearLayout>(R.id.current_step_layout)!!
        _titleRow = view.findViewById<CardView>(R.id.title_row)!!
        _headerGradient = view.findViewById<FrameLayout>(R.id.header_gradient)!!
        _currentStepIconContainer = view.findViewById<CardView>(R.id.current_step_icon_container)!!
        _currentStepIcon = view.findViewById<ImageView>(R.id.current_step_icon)!!
        _currentStepTitleText = view.findViewById<MyChartTextView>(R.id.current_step_title_text)!!
        _currentStepDetailsText = view.findViewById<MyChartTextView>(R.id.current_step_details_text)!!
        _readMoreButton = view.findViewById<MyChartTextView>(R.id.read_more_button)!!
        _selfRegContainer = view.findViewById<FragmentContainerView>(R.id.ed_self_reg_fragment)!!
        _loadingIndicator = view.findViewById<View>(R.id.workflow_step_loading)!!

        // The branded background is applied only when the organization has a theme.
        val theme: IPETheme? = encounterContext?.getOrganization()?.theme
        if (theme != null) {
            _contentStackView.setBackgroundColor(encounterContext!!.getOrganization()!!.theme.
            getBrandedColor(this.context, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        // Shown before the request starts. onStepLoaded or onStepError hides it.
        showLoading()
        // The header is set up before the request, so the expanded state is loaded before any
        // details arrive.
        setupHeader()

        //Start hitting the WebService to populate everything
        val csn = encounterContext?.encounter?.identifier ?: ""
        val orgName = encounterContext?.organization?.organizationName ?: ""
        // The first load reports failures through onStepError, unlike the refresh path, which
        // ignores them.
        WorkflowStepService.getInstance().getCurrentWorkflowStep(encounterContext, csn, orgName)
            .onSuccess { response -> onStepLoaded(response) }
            .onError { e -> onStepError(e) }
            .run()
    }

    companion object {

        /**
         * Creates a new instance of the fragment.
         *
         * @param context The context associated with the encounter.
         * @return A new instance of [WorkflowStepFragment].
         */
        fun newInstance(context: EncounterContext?): WorkflowStepFragment {
            val fragment = WorkflowStepFragment()
            val args = Bundle()
            // Stored under the key that onCreate reads. A null context is allowed and leads to
            // requests with empty identifiers.
            args.putParcelable("encounterContext", context)
            fragment.arguments = args
            return fragment
        }

        /**
         * States of truncation for the details text block.
         */
        enum class TruncationState {
            /**
             * NO_TRUNCATE means eight lines or fewer. TRUNCATE collapses to four lines.
             * TRUNCATE_AND_TRIM collapses to three lines because the fourth line is blank.
             */
            NO_TRUNCATE, TRUNCATE, TRUNCATE_AND_TRIM
        }
    }
}
