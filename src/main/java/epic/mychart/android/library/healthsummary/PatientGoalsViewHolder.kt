/*
 * Runs the patient goals card through three states: an empty add prompt, a viewing card and an
 * edit box with a character count. onNotesLoaded picks the first state. The add and edit buttons
 * open edit mode with the keyboard, and cancel returns to viewing only if goalsText already holds
 * text. Save sends the trimmed text. On success the notes are reloaded and shown again, and on
 * failure the keyboard reopens under an alert. The notesInfo list is shared by every state and
 * fills both the viewing text and the edit box.
 */
package epic.mychart.android.library.healthsummary

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import epic.mychart.android.library.R
import epic.mychart.android.library.messages.LengthToastFilter
import epic.mychart.android.library.prelogin.WebServer

class PatientGoalsViewHolder(view: View, private val context: Context) : RecyclerView.ViewHolder(view) {

    private val editView: LinearLayout = view.findViewById(R.id.wp_patient_goals_edit_view)!!
    private val expandedGoalsView: LinearLayout = view.findViewById<LinearLayout>(R.id.wp_expanded_healthcare_goals)!!
    private val lastUpdateText: MyChartTextView = view.findViewById<MyChartTextView>(R.id.wp_goals_last_update)!!
    private val remainingCharsText: MyChartTextView = view.findViewById(R.id.wp_patient_goals_remaining_chars)!!
    private val expandGoalLayout: LinearLayout = view.findViewById<LinearLayout>(R.id.wp_expand_healthcare_goal)!!
            .apply {
                setOnClickListener {
                    toggleExpandedGoals()
                }
            }
    /**
     * The first filter caps input at CHARACTER_LIMIT and is given a message naming that limit.
     * CharacterSetInputFilter is applied to the same input.
     */
    private val editBox: EditText = view.findViewById<EditText>(R.id.wp_patient_goals_edit_box)!!
            .apply {
                filters = arrayOf(
                    LengthToastFilter(context, CHARACTER_LIMIT,
                        context.getString(R.string.wp_compose_maxmessagelength, CHARACTER_LIMIT.toString())),
                    CharacterSetInputFilter(context)
                )
                addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    // This also fires for setText calls, so the count follows cleared and refilled
                    // text as well as typing. For example, 120 characters shows 380 of 500
                    // remaining, and an empty box shows 500.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        val charactersUsed = s?.length ?: 0
                        val charactersRemaining = CHARACTER_LIMIT - charactersUsed
                        remainingCharsText.text = context.getString(
                            R.string.wp_patient_goals_chars_remaining,
                            charactersRemaining.toString(), CHARACTER_LIMIT.toString())
                    }
                })
            }
    private val goalsText: MyChartTextView = view.findViewById(R.id.wp_patient_goals_text)!!
    private val viewingCard: CardView = view.findViewById(R.id.wp_viewing_goals_card_view)!!
    private val expandChevron: ImageView = view.findViewById(R.id.wp_expand_chevron)!!
    private val addGoalsLayout: LinearLayout = view.findViewById<LinearLayout>(R.id.wp_add_patient_goals)!!
            .apply {
                setOnClickListener {
                    startEditing()
                }
            }
    private val saveButton: CoreButton = view.findViewById<CoreButton>(R.id.wp_patient_goals_save_button)!!
            .apply {
                setOnClickListener {
                    saveGoals()
                }
            }
    private val cancelButton: CoreButton = view.findViewById<CoreButton>(R.id.wp_patient_goals_cancel_button)!!
            .apply {
                setOnClickListener {
                    cancelEdit()
                }
            }
    private val editButton: CoreButton = view.findViewById<CoreButton>(R.id.wp_patient_goals_edit_button)!!
            .apply {
                setOnClickListener {
                    enterEditMode()
                }
            }

    /**
     * Starts with an empty list and is replaced by each loaded list. joinNotes and getNonBlankText
     * read it, so it must be set before either runs.
     */
    private val notesInfo: PersonalNotesInfo = PersonalNotesInfo(PersonalNoteType.PatientGoals, ArrayList())

    /**
     * A null result and a result with an empty list both lead to the add prompt.
     */
    fun onNotesLoaded(notes: PersonalNotesInfo?) {
        if(notes != null && notes.notes.isNotEmpty()) {
            showNotes(notes)
        } else {
            resetToEmpty()
        }
    }

    private fun showNotes(notes: PersonalNotesInfo) {
        // This is set before showViewingMode runs, because that method builds the shown text from
        // notesInfo.
        notesInfo.notes = notes.notes
        lastUpdateText.text = context.getString(R.string.wp_patient_goal_last_updated, notes.updatedDateFormatted)
        showViewingMode()
    }

    /**
     * Clearing the box also resets the remaining count to the full limit through the text watcher.
     */
    private fun resetToEmpty() {
        editBox.setText("")
        showEmptyState()
    }

    private fun startEditing() {
        showEditMode()
        showKeyboard()
    }

    private fun cancelEdit() {
        hideKeyboard()

        // The shown text decides where cancel goes: goals already on screen are shown again,
        // otherwise the add prompt returns.
        if(goalsText.text.isNotEmpty()) {
            showViewingMode()
        } else {
            resetToEmpty()
        }
    }

    private fun hideKeyboard() {
        // This casts the service directly, unlike showKeyboard, which goes through ContextCompat
        // and skips the call when it gets null.
        context.getSystemService(Context.INPUT_METHOD_SERVICE)
            .let { imm -> imm as InputMethodManager }
            .hideSoftInputFromWindow(editBox.windowToken, 0)
    }

    private fun showKeyboard() {
        // Focus is requested first so the keyboard has the edit box as its target.
        editBox.requestFocus()
        ContextCompat.getSystemService(context, InputMethodManager::class.java)
            ?.showSoftInput(editBox, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun showViewingMode() {
        addGoalsLayout.visibility = View.GONE
        editView.visibility = View.GONE
        viewingCard.visibility = View.VISIBLE
        goalsText.text = getNonBlankText()
    }

    private fun showEditMode() {
        addGoalsLayout.visibility = View.GONE
        viewingCard.visibility = View.GONE
        // This refill runs the text watcher, so the remaining count matches the existing notes
        // when the editor opens.
        editBox.setText(joinNotes(), TextView.BufferType.EDITABLE)
        editView.visibility = View.VISIBLE
    }

    private fun showEmptyState() {
        viewingCard.visibility = View.GONE
        editView.visibility = View.GONE
        addGoalsLayout.visibility = View.VISIBLE
    }

    /**
     * A vertical scale of -1 draws the chevron upside down while the section is expanded, and 1
     * restores it.
     */
    private fun toggleExpandedGoals() {
        if(expandedGoalsView.visibility != View.VISIBLE) {
            expandedGoalsView.visibility = View.VISIBLE
            expandChevron.scaleY = -1f
        } else {
            expandedGoalsView.visibility = View.GONE
            expandChevron.scaleY = 1f
        }
    }

    private fun saveGoals() {
        hideKeyboard()
        // Surrounding whitespace is dropped, so "  walk daily  " is sent as "walk daily". The
        // result arrives in SaveNotesCallback.
        val notesString = editBox.text.toString().trim()
        HealthSummaryRequests.savePersonalNotes(SaveNotesCallback(), notesString)
    }

    /**
     * Blank notes are kept here, so ["Walk", "", "Sleep"] becomes "Walk\n\nSleep" in the edit box.
     */
    private fun joinNotes(): String = notesInfo.notes
        .joinToString(separator = "\n")

    /**
     * The viewing card skips blank notes, so the same list shows as "Walk\nSleep".
     */
    private fun getNonBlankText(): String = notesInfo.notes
        .filter { !it.isNullOrBlank() }
        .joinToString(separator = "\n")

    inner class SaveNotesCallback : HealthSummaryRequests.PersonalNotesSaveCallback {
        override fun onSaved() {
            // The screen is not updated straight from the saved text. It is refreshed from the
            // reloaded notes instead.
            HealthSummaryRequests.loadPersonalNotes(PersonalNotesLoadCallback(), PersonalNoteType.PatientGoals)
        }

        override fun onSaveFailed() {
            // The edit box keeps what was typed, so the user can retry. The alert requires the
            // context to be a FragmentActivity.
            showKeyboard()
            val alert = AlertUtil.createAlert(
                context,
                WebServer.getCurrentTheme(),
                context.getString(R.string.wp_patient_goals_save_error_title),
                context.getString(R.string.wp_patient_goals_save_error),
                true)
            alert.setOkButton(context, null)
            alert.show((context as FragmentActivity).supportFragmentManager, null)
        }
    }

    inner class PersonalNotesLoadCallback : HealthSummaryRequests.PersonalNotesCallback {
        override fun onSuccess(response: PersonalNotesInfo?) {
            // Both a null response and an empty or null notes list clear the shown text before
            // returning to the add prompt.
            if (response == null || response.notes.isNullOrEmpty()) {
                goalsText.text = ""
                resetToEmpty()
            } else {
                val notes = response.notes
                // The first note with any length publishes the whole response to
                // HealthIssuesFragment and shows it. The return stops after that one note. If no
                // such note exists, the loop falls through to the empty state.
                notes?.forEach { note ->
                    if (note.length > 0) {
                        HealthIssuesFragment.setPersonalNotes(response)
                        showNotes(response)
                        return
                    }
                }
                goalsText.text = ""
                resetToEmpty()
            }
        }

        override fun onFailure(error: WebServiceFailedException?) {
            // A null error leaves the card in its current state.
            if(error != null) {
                resetToEmpty()
            }
        }
    }

    private fun enterEditMode() {
        startEditing()
    }

    companion object {
        private const val CHARACTER_LIMIT = 500
    }
}
