/*
 * Renders a scrollable preferences screen in Jetpack Compose from a list of PreferenceGroup
 * objects, sending each visible item by its runtime type to a row view for edit-text, button,
 * switch or list preferences. Every row shows its title and optional summary through the shared
 * details view. Edit-text and list rows each remember two states: whether their dialog is open,
 * and the value shown, which is read from the item unless in preview. Dialog actions go through
 * small private helpers that write these MutableState values, which causes recomposition. Saving
 * goes through the item, and the state then holds whatever value the item returns.
 */
package epic.mychart.android.library.preferences

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Surface
import androidx.compose.material.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.brivitra.patientengagement.core.compose.MyChartTextField
import com.brivitra.patientengagement.core.compose.resourceText
import com.brivitra.patientengagement.core.compose.stringText
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.utilities.UiUtils
import epic.mychart.android.library.R

// A Button-item is tapped
@Composable
fun MyChartPreferencesButtonView(buttonItem: ButtonItem) {
    // The context is captured during composition because the click lambda below runs later,
    // outside composition, where LocalContext cannot be read.
    val context = LocalContext.current

    Row(
        modifier = Modifier
            .clickable {
                // The item handles the click itself, and this row keeps no state of its own.
                onButtonClick(buttonItem, context = context)
            }
            .fillMaxWidth()
    ) {
        MyChartPreferencesItemDetailsView(buttonItem)
    }
}

// MyChartPreferencesListView renders a string-list and handles event
@Composable
fun MyChartPreferencesListView(listItem: ListItem) {
    val context = LocalContext.current
    // In inspection (preview) mode the item is never queried, so previews work without reading
    // stored values.
    val isPreview = LocalInspectionMode.current
    val showListDialog = remember { mutableStateOf(false) }
    // remember reads the stored value from the item only once, when this view first enters
    // composition. The state changes afterwards only when an option is saved or the dialog is
    // dismissed.
    val currentValue = remember { mutableStateOf(if (isPreview) "" else listItem.getPhonebookValue()) }

    Row(
        modifier = Modifier
            .clickable {
                // Show the dialog
                updateListDialogShown(value = true, showDialog = showListDialog)
            }
            .fillMaxWidth()
    ) {
        MyChartPreferencesItemDetailsView(listItem)
    }

    // The dialog exists only while this flag is true. Opening, saving, cancelling and dismissing
    // all change it through the helper functions below.
    if (showListDialog.isShown()) {
        // Dismissing resets the value and closes the dialog
        Dialog(onDismissRequest = {
            dismissListDialog(listItem, text = currentValue, showDialog = showListDialog)
        }) {
            Surface(shape = RoundedCornerShape(2.dp), color = Color.White) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    resourceText(resId = R.string.wp_preferences_phonebook_title, fontRamp = FontRamp.H4)

                    // Each option is a pair. First is the label shown and second is the value that
                    // is compared and saved. For example, an option ("Label", "v") appears
                    // selected when currentValue.value is "v".
                    for (option in listItem.getPhonebookOptions()) {
                        Row(
                            modifier = Modifier.clickable {
                                // Tapping anywhere on the option row saves the choice in the same
                                // way as tapping its radio button, so either path closes the
                                // dialog with the saved value shown.
                                onListItemSelected(listItem, context, option = option, currentValue, showListDialog)
                            },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The match is by stored value, not by label, so every option whose
                            // second part equals the current value is drawn as selected.
                            val selected = option.second == currentValue.value
                            // The selected colour is the current theme's tint, converted from an
                            // Android colour int to a Compose Color. Unselected buttons are light
                            // grey.
                            RadioButton(
                                selected = selected,
                                onClick = {
                                    applyListItemChoice(listItem, context, option = option, currentValue, showListDialog)
                                },
                                colors = RadioButtonDefaults.colors(
                                    selectedColor = Color(
                                        PEThemeProvider.currentTheme
                                            .getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR)
                                    ),
                                    unselectedColor = Color.LightGray
                                )
                            )
                            stringText(
                                text = option.first,
                                modifier = Modifier.fillMaxWidth(),
                                fontRamp = FontRamp.Body
                            )
                        }
                    }

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End
                    ) {
                        resourceText(
                            resId = R.string.wp_generic_cancel,
                            modifier = Modifier
                                .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp)
                                .clickable {
                                    // Cancel does the same as dismissing outside the dialog: it
                                    // reloads the value from the item and closes the dialog.
                                    dismissListDialog(listItem, text = currentValue, showDialog = showListDialog)
                                },
                            fontRamp = FontRamp.Link
                        )
                    }
                }
            }
        }
    }
}

/**
 * Restores the text to the item's stored server value before closing. Typed but unsaved text is
 * thrown away, so the next time the dialog opens it starts from the saved value.
 */
private fun dismissEditDialog(it: EditTextItem, text: MutableState<String>, showDialog: MutableState<Boolean>) {
    onTextChanged(value = it.getCustomServerValue(), text)

    updateEditDialogShown(value = false, showDialog)
}

/**
 * Writing the state triggers recomposition of every composable that reads it, including the text
 * field's starting value.
 */
private fun onTextChanged(value: String, text: MutableState<String>) {
    text.value = value
}

/**
 * Passes the context captured during composition, because the item needs it to act on the click.
 */
private fun onButtonClick(it: ButtonItem, context: Context) {
    it.onPreferenceClick(context)
}

private fun onListTextChanged(value: String, text: MutableState<String>) {
    text.value = value
}

/**
 * Displays a toggle-switch item in preferences
 */
@Composable
fun MyChartPreferencesToggleSwitchView(toggleSwitchItem: MyChartSwitchPreference) {
    val isPreview = LocalInspectionMode.current
    // The switch starts from the item's stored value, which is read only once; in preview it
    // starts off.
    val toggleState = remember { mutableStateOf(if (isPreview) false else toggleSwitchItem.readValue()) }
    val context = LocalContext.current
    // A lambda to handle toggle-switch events; the item returns the value to show
    val toggleHandler: (Boolean) -> Unit = { enabled ->
        val updated = toggleSwitchItem.applyValue(context, enabled)
        toggleState.value = updated
    }

    Row(
        modifier = Modifier
            .clickable {
                // Clicking anywhere on the row asks for the opposite of the currently shown state.
                toggleHandler(!toggleState.isShown())
            },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the details column all the remaining width, which pushes the switch to
        // the end of the row.
        Column(Modifier.weight(1f)) {
            MyChartPreferencesItemDetailsView(toggleSwitchItem)
        }
        Switch(
            checked = toggleState.isShown(),
            onCheckedChange = { newState -> toggleHandler(newState) },
            colors = UiUtils.switchColors(
                LocalContext.current,
                PEThemeProvider.currentTheme
            )
        )
    }
}

/**
 * A composable element for rendering a group of preferences.
 */
@Composable
fun MyChartPreferencesGroupView(group: PreferenceGroup) {
    Column(
        modifier = Modifier.padding(start = 16.dp, end = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Group Title
        resourceText(
            resId = group.headerResId,
            modifier = Modifier.padding(top = 8.dp, bottom = 8.dp),
            fontRamp = FontRamp.H3
        )

        // Hidden items are skipped entirely. Items whose type matches none of the branches render
        // nothing.
        val groupItems = group.items
        for (item in groupItems) {
            if (item.isVisible) {
                // The branches are checked in order, so an item that is more than one of these
                // types is drawn by the first match.
                when (item) {
                    is EditTextItem -> {
                        MyChartPreferencesEditTextView(item)
                    }
                    is ButtonItem -> {
                        MyChartPreferencesButtonView(item)
                    }
                    is MyChartSwitchPreference -> {
                        MyChartPreferencesToggleSwitchView(item)
                    }
                    is ListItem -> {
                        MyChartPreferencesListView(item)
                    }
                    else -> {}
                }
            }
        }
    }
}

/**
 * MyChartPreferencesItemDetailsView displays the details of a preference-item
 * This contains the name and subtitle of a preference, if any
 */
@Composable
fun MyChartPreferencesItemDetailsView(item: MyChartPreferenceBase) {
    Column(
        modifier = Modifier.padding(top = 16.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        resourceText(resId = item.titleResId, fontRamp = FontRamp.Body)

        // summary is a nullable resource id. When it is null, the subtitle line is left out and
        // only the title is shown.
        val subtitleResId = item.summary
        if (subtitleResId != null) {
            resourceText(resId = subtitleResId, fontRamp = FontRamp.Subtle)
        }
    }
}

/**
 * Display an edit-text item in preferences
 *
 * We display the text with a click-handler to show a dialog
 * On the dialog we display a text-field to adjust the value
 * A cancel and an ok button to confirm or cancel the change
 */
@Composable
fun MyChartPreferencesEditTextView(editTextItem: EditTextItem) {
    val context = LocalContext.current
    val isPreview = LocalInspectionMode.current
    val showDialog = remember { mutableStateOf(false) }
    // Seeded once from the item's custom server value. It then holds the draft text while the
    // dialog is open.
    val currentValue = remember { mutableStateOf(if (isPreview) "" else editTextItem.getCustomServerValue()) }

    Row(
        modifier = Modifier
            .clickable {
                // Show the dialog
                updateEditDialogShown(value = true, showDialog = showDialog)
            }
            .fillMaxWidth()
    ) {
        MyChartPreferencesItemDetailsView(editTextItem)
    }

    if (showDialog.isShown()) {
        // Display the edit-dialog; dismissing resets the text and closes it
        Dialog(onDismissRequest = { dismissEditDialog(editTextItem, text = currentValue, showDialog = showDialog) }) {
            Surface(shape = RoundedCornerShape(2.dp), color = Color.White) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Each keystroke writes back into currentValue through onTextChanged. The
                    // field starts from the current draft, and nothing is saved until OK is
                    // pressed.
                    MyChartTextField(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 8.dp, bottom = 8.dp),
                        hintResId = editTextItem.titleResId,
                        onTextChangedCallback = { onTextChanged(value = it, currentValue) },
                        startingValue = currentValue.value,
                        singleLine = true
                    )

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End
                    ) {
                        resourceText(
                            resId = R.string.wp_generic_cancel,
                            modifier = Modifier
                                .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp)
                                .clickable { dismissEditDialog(editTextItem, currentValue, showDialog) },
                            fontRamp = FontRamp.Link
                        )
                        resourceText(
                            resId = R.string.wp_generic_ok,
                            modifier = Modifier
                                .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp)
                                .clickable {
                                    // OK hands the draft to the item and stores the value the item
                                    // returns, so the row shows what was actually kept. The dialog
                                    // is then closed.
                                    onTextChanged(
                                        value = editTextItem.saveCustomServerValue(context, currentValue.value),
                                        currentValue
                                    )
                                    updateEditDialogShown(value = false, showDialog)
                                },
                            fontRamp = FontRamp.Link
                        )
                    }
                }
            }
        }
    }
}

/**
 * MyChartPreferencesView displays multiple preference-groups
 * Groups are separated by a divider line
 */
@Composable
fun MyChartPreferencesView(preferences: List<PreferenceGroup>, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Tracks whether a visible group has been drawn yet, so dividers go only between visible
        // groups. For example, groups A (visible), B (all items hidden) and C (visible) produce A,
        // one divider, then C. B is skipped without clearing the flag.
        var isFirst = true
        for (group in preferences) {
            if (hasVisibleItems(group)) {
                if (!isFirst) {
                    // A 1dp light-grey Spacer serves as the divider line.
                    Spacer(
                        modifier = Modifier
                            .height(1.dp)
                            .background(Color.LightGray)
                            .fillMaxWidth()
                    )
                }
                MyChartPreferencesGroupView(group)
                isFirst = false
            }
        }
    }
}

/**
 * A direct state write. Setting true makes the dialog block compose, and setting false removes it
 * on the next recomposition.
 */
private fun updateEditDialogShown(value: Boolean, showDialog: MutableState<Boolean>) {
    showDialog.value = value
}

/**
 * Reloads the item's saved phonebook value so that the display matches storage, then closes the
 * dialog.
 */
private fun dismissListDialog(listItem: ListItem, text: MutableState<String>, showDialog: MutableState<Boolean>) {
    onListTextChanged(value = listItem.getPhonebookValue(), text)

    updateListDialogShown(value = false, showDialog)
}

// Returns true if there is at least one visible item in the group
private fun hasVisibleItems(group: PreferenceGroup): Boolean {
    // Counts the visible items and returns true when there is at least one. An empty group, or a
    // group with every item hidden, returns false, and that group is not drawn.
    return group.items.asSequence().filter { it.isVisible }.count() > 0
}

/**
 * Reads the boolean state. It is used both for the dialog flags and for the switch's checked
 * state.
 */
private fun MutableState<Boolean>.isShown(): Boolean {
    return this.value
}

private fun updateListDialogShown(value: Boolean, showDialog: MutableState<Boolean>) {
    showDialog.value = value
}

/**
 * Called by the radio button. It saves option.second through the item, shows the value the item
 * returns, then closes the dialog.
 */
private fun applyListItemChoice(
    listItem: ListItem,
    context: Context,
    option: Pair<String, String>,
    text: MutableState<String>,
    dialog: MutableState<Boolean>
) {
    onListTextChanged(value = listItem.savePhonebookValue(context, option.second), text)
    updateListDialogShown(value = false, showDialog = dialog)
}

/**
 * Called by the option row's click. It runs the same save, show and close steps as
 * applyListItemChoice, so the row and the radio button give the same result.
 */
private fun onListItemSelected(
    listItem: ListItem,
    context: Context,
    option: Pair<String, String>,
    text: MutableState<String>,
    dialog: MutableState<Boolean>
) {
    onListTextChanged(value = listItem.savePhonebookValue(context, option.second), text)
    updateListDialogShown(value = false, showDialog = dialog)
}
