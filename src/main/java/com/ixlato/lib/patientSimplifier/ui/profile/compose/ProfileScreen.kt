/*
 * The simplifier profile form: name, age, sex, weight, medical diagnoses, summary language and
 * level, an optional custom prompt, and Save. Each input goes to ProfileViewModel as a
 * ProfileAction; a saved profile shows a toast.
 */
package com.ixlato.lib.patientSimplifier.ui.profile.compose

import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ixlato.lib.patientSimplifier.domain.ObserveAsEvents
import com.ixlato.lib.patientSimplifier.domain.model.Language
import com.ixlato.lib.patientSimplifier.domain.model.Sex
import com.ixlato.lib.patientSimplifier.domain.model.SummaryLevel
import com.ixlato.lib.patientSimplifier.ui.profile.ProfileAction
import com.ixlato.lib.patientSimplifier.ui.profile.ProfileEvent
import com.ixlato.lib.patientSimplifier.ui.profile.ProfileState
import com.ixlato.lib.patientSimplifier.ui.profile.ProfileViewModel
import org.koin.androidx.compose.koinViewModel

/**
 * Wires the stateless form to the view model: state flows in, actions flow out, and one-shot
 * events become toasts.
 */
@Composable
fun ProfileScreenRoot(viewModel: ProfileViewModel = koinViewModel()) {
    // Captured here because the toasts are shown from the event callback, which is not itself
    // composable.
    val context = LocalContext.current
    ObserveAsEvents(viewModel.events) { event ->
        when (event) {
            // Success gets a short toast; an Error shows its own message for longer.
            ProfileEvent.Success -> Toast.makeText(context, "Profile saved", Toast.LENGTH_SHORT).show()
            is ProfileEvent.Error -> Toast.makeText(context, event.error, Toast.LENGTH_LONG).show()
        }
    }
    // The method reference sends every ProfileAction straight to the view model.
    ProfileScreen(state = viewModel.state, onAction = viewModel::onAction)
}

/**
 * Stateless: every field shows a value from state and every change goes out as an action, so typed
 * text only appears once the view model writes it back into state.
 */
@Composable
fun ProfileScreen(state: ProfileState, onAction: (ProfileAction) -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
        OutlinedTextField(
            value = state.name,
            onValueChange = { onAction(ProfileAction.SetName(it)) },
            label = { ProfileScreenLambda1() },
            modifier = Modifier.fillMaxWidth()
        )
        // Options are "0" through "120" inclusive, 121 entries; the chosen string goes out
        // unchanged in SetAge.
        ProfileDropdown(
            label = "Age",
            value = state.age,
            expanded = state.showAgeDropdown,
            options = (0..120).map { it.toString() },
            optionText = { it },
            onToggle = { onAction(ProfileAction.ShowAgeDropDown) },
            onSelect = { onAction(ProfileAction.SetAge(it)) }
        )
        // Options are listed in Sex's declaration order and shown by enum name.
        ProfileDropdown(
            label = "Sex",
            value = state.sex.name,
            expanded = state.showSexDropdown,
            options = Sex.entries,
            optionText = { it.name },
            onToggle = { onAction(ProfileAction.ShowSexDropDown) },
            onSelect = { onAction(ProfileAction.SetSex(it)) }
        )
        // No filtering here; any typed characters go to SetWeight.
        OutlinedTextField(
            value = state.weight,
            onValueChange = { onAction(ProfileAction.SetWeight(it)) },
            label = { ProfileScreenLambda2() },
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = state.medicalDiagnoses,
            onValueChange = { onAction(ProfileAction.SetMedicalDiagnoses(it)) },
            label = { ProfileScreenLambda3() },
            modifier = Modifier.fillMaxWidth()
        )
        ProfileDropdown(
            label = "Language",
            value = state.languagePreference.name,
            expanded = state.showLanguageDropdown,
            options = Language.entries,
            optionText = { it.name },
            onToggle = { onAction(ProfileAction.ShowLanguageDropDown) },
            onSelect = { onAction(ProfileAction.SetLanguage(it)) }
        )
        ProfileDropdown(
            label = "Summary level",
            value = state.summaryLevel.name,
            expanded = state.showSummaryDropdown,
            options = SummaryLevel.entries,
            optionText = { it.name },
            onToggle = { onAction(ProfileAction.ShowSummaryLevelDropDown) },
            onSelect = { onAction(ProfileAction.SetSummaryLevel(it)) }
        )
        // The switch ignores the value it is given and sends CreateCustomPrompt; whether it looks
        // on or off follows state.createCustomPrompt, so the view model decides the new value.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Create a custom prompt", modifier = Modifier.weight(1f))
            Switch(checked = state.createCustomPrompt, onCheckedChange = { onAction(ProfileAction.CreateCustomPrompt) })
        }
        // The prompt field leaves the screen while the switch is off, but its text stays in
        // state.customPrompt and shows again when the switch is turned back on.
        if (state.createCustomPrompt) {
            OutlinedTextField(
                value = state.customPrompt,
                onValueChange = { onAction(ProfileAction.SetCustomPrompt(it)) },
                label = { ProfileScreenLambda4() },
                modifier = Modifier.fillMaxWidth()
            )
        }
        // Save only sends the action; the outcome comes back as a ProfileEvent and is shown as a
        // toast by ProfileScreenRoot.
        Button(
            onClick = { onAction(ProfileAction.Save) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
        ) {
            Text("Save")
        }
    }
}

/**
 * The button shows the value string given by the caller, not optionText, so the caller must pass a
 * matching display value; picking an option does not close the menu here, it closes only when the
 * view model clears the expanded flag.
 */
@Composable
private fun <T> ProfileDropdown(
    label: String,
    value: String,
    expanded: Boolean,
    options: List<T>,
    optionText: (T) -> String,
    onToggle: () -> Unit,
    onSelect: (T) -> Unit
) {
    // The Box anchors the menu to the button it opens from.
    Box(modifier = Modifier.padding(top = 8.dp)) {
        OutlinedButton(onClick = onToggle, modifier = Modifier.fillMaxWidth()) {
            // Shown as label and value, for example "Age: 42".
            Text("$label: $value")
        }
        // A tap outside the menu calls onToggle, the same action as the button, so the view
        // model's Show…DropDown handling must flip the flag for the menu to close.
        DropdownMenu(expanded = expanded, onDismissRequest = onToggle) {
            options.forEach { option ->
                DropdownMenuItem(text = { Text(optionText(option)) }, onClick = { onSelect(option) })
            }
        }
    }
}
