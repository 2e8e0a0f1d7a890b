/*
 * A Compose screen where the signed-in user chooses which person on the account is the default, or
 * clears the default, and saves that choice through the ref component API. ComposableContent loads
 * the people and the current default once. It keeps the on-screen choice and the last-saved
 * baseline in remembered state. It also copies the choice into the selectedPerson and
 * personChanged fields so code running outside composition can read it. A Save button appears only
 * while the choice differs from the baseline. If the host asks to unload with an unsaved change,
 * isReadyToUnload opens a confirmation dialog that can save the field's choice.
 */
package epic.mychart.android.library.accountsettings.accountsettings.defaultperson

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentManager
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.component.util.getMyChartRefComponentAPI
import com.brivitra.patientengagement.core.compose.ComposableViewComponent
import com.brivitra.patientengagement.core.compose.MyChartCard
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.image.PersonPhoto
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.AlertUtil
import epic.mychart.android.library.R.string as LibraryString
import epic.mychart.android.library.accountsettings.accountsettings.settings.DefaultPersonSettingsItem
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.CustomStrings
import epic.mychart.android.library.general.WPUser
import epic.mychart.android.library.prelogin.WebServer

class DefaultPersonSelectionView : ComposableViewComponent() {

    companion object {
        /**
         * Wraps a fresh instance of this component in an intent built by ComponentActivity, so
         * each launch starts with new field state.
         */
        fun createIntent(context: Context): Intent = ComponentActivity.makeIntent(context, DefaultPersonSelectionView())
    }

    /**
     * While personChanged is set, shows the save-or-discard dialog and returns true without
     * consulting super. Otherwise it defers to the base class.
     */
    override fun isReadyToUnload(): Boolean {
        if (personChanged) {
            showSelectionDialog(requireContext(), parentFragmentManager, componentHost, id)
            return true
        }
        return super.isReadyToUnload()
    }

    private var personList: List<IPEPerson>? = null

    /**
     * Returns the cached list when personList is set. Otherwise it reads the current WPUser's
     * personList. A missing user or a null list yields an empty list and also resets the host
     * title to this component's id. In that case the screen shows only the remove-default row.
     */
    private fun getPersonList(): List<IPEPerson> {
        val pl = personList
        if (pl != null) {
            return pl
        }
        val user = WPUser.current() ?: run {
            // There is no user.
            componentHost?.setTitleResource(id)
            return emptyList()
        }

        var people = user.personList
        if (people == null) {
            // There are no people.
            componentHost?.setTitleResource(id)
            people = emptyList()
        }
        return people
    }

    /**
     * Mirrors the composable's current choice, where null means the remove-default option.
     * showSelectionDialog reads this field because the dialog runs outside composition and cannot
     * see the remembered state.
     */
    private var selectedPerson: IPEPerson? = null

    /**
     * True only while the on-screen choice differs from the last saved person. onPersonSelected
     * sets it, and the Save button and the dialog path are what act on it.
     */
    private var personChanged = false

    @Composable
    override fun ComposableContent(spacing: Float) {
        // Because of remember, the people are read once when this composable enters composition.
        // Later changes to the user's list are not picked up on recomposition.
        val personList = remember { mutableStateOf(getPersonList()) }
        // Both the choice and the baseline start from the same findSelectedPerson result. They
        // begin equal, so no Save button shows at first.
        val selectedPerson = remember { mutableStateOf<IPEPerson?>(DefaultPersonSettingsItem.findSelectedPerson()) }
        // This is the baseline that personChanged and the Save button are measured against.
        // The Save button updates it after a save.
        val savedPerson = remember { mutableStateOf<IPEPerson?>(DefaultPersonSettingsItem.findSelectedPerson()) }

        // Compares against the baseline rather than the previous choice. For example, with A
        // saved, tapping B sets personChanged to true, and tapping A again sets it back to false.
        // Equality follows IPEPerson's equals.
        val onPersonSelected: (IPEPerson?) -> Unit = { newPerson ->
            selectedPerson.value = newPerson
            personChanged = savedPerson.value != newPerson
            this.selectedPerson = newPerson
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(8.dp)
            ) {
                // Top spacing
                Spacer(Modifier.height(spacing.dp))

                MyChartText(
                    getTitleStr(),
                    fontRamp = FontRamp.H2,
                    modifier = Modifier.semantics { heading() }
                )
                MyChartText(
                    LocalContext.current.getString(LibraryString.wp_account_settings_choose_default_person_description),
                    fontRamp = FontRamp.Body
                )
                // weight(1f, fill = false) lets the list take at most the leftover height and
                // scroll inside it. A short list wraps its content, and a long one never pushes
                // the Save button off screen.
                Column(
                    modifier = Modifier
                        .wrapContentHeight()
                        .verticalScroll(rememberScrollState())
                        .weight(1f, fill = false)
                ) {
                    MyChartCard(Modifier.padding(top = 16.dp)) {
                        /**
                         * Groups the radio rows for accessibility
                         */
                        Column(modifier = Modifier.selectableGroup()) {
                            val personChoicesList = personList.value
                            // Each person gets a row followed by a 1dp gray divider. The
                            // remove-default row is added after the loop, so it always comes last.
                            for (person in personChoicesList) {
                                val isSelected = person == selectedPerson.value
                                PersonOptionRow(
                                    person,
                                    isSelected,
                                    { newPerson -> onPersonSelected(newPerson) }
                                )
                                Spacer(
                                    Modifier
                                        .height(1.dp)
                                        .background(Color.LightGray)
                                        .fillMaxWidth()
                                )
                            }

                            // The remove-default row shows as checked whenever the choice is null,
                            // including when the user had no default to begin with.
                            val noneSelected = selectedPerson.value == null

                            /**
                             * Radio button for Remove Default Option
                             */
                            PersonOptionRow(null, noneSelected, { newPerson -> onPersonSelected(newPerson) })
                        }
                    }
                }
                // Reading both states here makes this condition re-run on every change. The button
                // disappears as soon as the choice matches the baseline again.
                if(selectedPerson.value != savedPerson.value){
                    // The factory runs only when the view first enters composition. The click
                    // listener reads selectedPerson.value at click time through the state object,
                    // so it saves the latest choice rather than the one present when the button
                    // was built.
                    AndroidView(
                        factory = { context ->
                            val coreSaveButton = CoreButton(context)
                            coreSaveButton.type = CoreButton.ButtonType.STANDARD
                            coreSaveButton.text = context.getString(R.string.wp_generic_save)
                            coreSaveButton.priority = ButtonPriority.PRIMARY
                            coreSaveButton.tone = ButtonTone.POSITIVE
                            coreSaveButton.setDisabled(false)
                            coreSaveButton.setOnClickListener {
                                // Saves first, then moves the baseline to the saved choice, which
                                // removes the button on the next recomposition. It then clears
                                // personChanged so a later unload does not prompt again.
                                savePerson(selectedPerson.value)
                                savedPerson.value = selectedPerson.value
                                personChanged = false
                                componentHost?.setTitleResource(id)
                            }
                            return@AndroidView coreSaveButton
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp)
                    )
                }
            }
        }
    }

    @OptIn(ExperimentalComposeUiApi::class)
    @Composable
    fun PersonOptionRow(person: IPEPerson?, isSelected: Boolean, onSelected: (IPEPerson?) -> Unit){
        Row(modifier = Modifier
            .fillMaxWidth()
            .padding(4.dp)
            .clickable {
                onSelected(person)
            }
            .semantics(mergeDescendants = true) { selected = isSelected },
            verticalAlignment = Alignment.CenterVertically)
        {
            // The first color argument comes from the theme's branded tint, and the other two are
            // gray. Both the row click and the radio click call the same onSelected callback with
            // this row's person.
            RadioButton(
                selected = isSelected,
                onClick = { onSelected(person) },
                modifier = Modifier.semantics {
                    invisibleToUser()
                },
                colors = DefaultRadioButtonColors(
                    Color(
                        PEThemeProvider.currentTheme.getBrandedColor(
                            LocalContext.current,
                            IPETheme.BrandedColor.TINT_COLOR
                        )
                    ),
                    Color.Gray,
                    Color.Gray
                )
            )

            person?.let {
                PersonPhoto(Modifier.size(30.dp), person = it)
                // Prefers the nickname and falls back to fullname only when getNickname returns
                // null.
                val name = person.getNickname(LocalContext.current, true) ?: person.fullname
                MyChartText(
                    name,
                    fontRamp = FontRamp.Body,
                    modifier = Modifier.padding(start = 8.dp)
                )
            }

            if (person == null) {
                val removeText = LocalContext.current.getString(LibraryString.wp_account_settings_default_person_remove_button)
                MyChartText(
                    removeText,
                    fontRamp = FontRamp.Body
                )
            }
        }
    }

    /**
     * Picks the heading text. When the user context for the current server has a non-null patient,
     * it uses the CHANGE_DEFAULT_PATIENT custom string; otherwise it uses the library's
     * default-person title.
     */
    @Composable
    private fun getTitleStr() = LocalContext.current.run {
        if (ContextProvider.get().getUserContext(WebServer.getCurrentServer(), WPUser.currentUser)?.user?.patient != null){
            CustomStrings.getString(this, CustomStrings.StringType.CHANGE_DEFAULT_PATIENT)
        } else {
            getString(LibraryString.wp_account_settings_default_person_title)
        }
    }

    @Composable
    override fun getTitle(): String {
        // Uses the same patient check as getTitleStr but returns the shorter default-patient or
        // default-person label for the host title.
        return if (ContextProvider.get().getUserContext(WebServer.getCurrentServer(), WPUser.currentUser)?.user?.patient != null) {
            LocalContext.current.getString(LibraryString.wp_account_settings_default_patient)
        } else {
            LocalContext.current.getString(LibraryString.wp_account_settings_default_person)
        }
    }

    override fun shouldResolveUser(): Boolean {
        return true
    }

    override fun showCloseButton(): Boolean {
        return false
    }

    /**
     * The message names the chosen person by nickname or full name, or uses the back-to-default
     * text when the choice is null. Save stores the selectedPerson field rather than Compose
     * state. Both buttons reset the host title and dismiss the dialog.
     */
    private fun showSelectionDialog(context: Context, fragmentManager: FragmentManager, componentHost: IComponentHost?, id: Int) {
        val displayText: String? =
                selectedPerson?.let {
                    context.getString(
                            LibraryString.wp_account_settings_choose_default_patient_dialog_to_person,
                            it.getNickname(context, true) ?: it.fullname
                    )
                } ?: context.getString(
                        LibraryString.wp_account_settings_choose_default_patient_dialog_back_to_default
                )

        val dialogFragment = AlertUtil.makeAlert(
                context,
                PEThemeProvider.resolveTheme(),
                context.getString(LibraryString.wp_account_settings_choose_default_patient_dialog_title),
                displayText,
                true
        )

        val onPositiveClick = { dialog: DialogInterface, _: Int ->
            savePerson(selectedPerson)
            componentHost?.setTitleResource(id)
            dialog.dismiss()
        }

        val onNegativeClick = { dialog: DialogInterface, _: Int ->
            componentHost?.setTitleResource(id)
            dialog.dismiss()
        }

        dialogFragment.setPositiveButton(context.getString(R.string.wp_generic_save), onPositiveClick)
        dialogFragment.setNegativeButton(context.getString(LibraryString.wp_account_settings_choose_default_patient_dialog_negative_button), onNegativeClick)
        dialogFragment.show(fragmentManager, null)
    }

    /**
     * Saves only when the current user has an identifier and the ref component API lookup is
     * non-null; otherwise the call does nothing. A null person passes a null id, which is how the
     * remove-default choice is stored.
     */
    private fun savePerson(selectedPerson: IPEPerson?) {
        WPUser.current()?.user?.identifier?.let { uid ->
            getMyChartRefComponentAPI()?.setDefaultPersonId(uid, selectedPerson?.identifier)
        }
    }
}
