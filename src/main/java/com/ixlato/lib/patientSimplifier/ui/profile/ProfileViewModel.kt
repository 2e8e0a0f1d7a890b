/*
 * Holds the profile form's state and turns each user action into a new immutable copy of it. When
 * created, it loads stored settings from ProfileSettingsProvider in the background and replaces
 * the default ProfileState with them. Every change goes through setState, which swaps the whole
 * value in a Compose state holder so screens reading state recompose. Save writes the current
 * state back through the provider and then emits a one-time Success event for the screen to
 * collect.
 */
package com.ixlato.lib.patientSimplifier.ui.profile

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixlato.lib.patientSimplifier.domain.ProfileSettingsProvider
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class ProfileViewModel(
    private val profileSettingsProvider: ProfileSettingsProvider
) : ViewModel() {

    /**
     * Compose snapshot state, so reads of state during composition are tracked; it holds the
     * default ProfileState until the initial load finishes.
     */
    private val stateHolder = mutableStateOf(ProfileState())

    private fun setState(state: ProfileState) {
        stateHolder.value = state
    }

    val state: ProfileState
        get() = stateHolder.value

    /**
     * A channel with default capacity, so send suspends until a collector takes the event, and
     * receiveAsFlow hands each event to only one collector.
     */
    private val eventChannel = Channel<ProfileEvent>()
    val events: Flow<ProfileEvent> = eventChannel.receiveAsFlow()

    init {
        viewModelScope.launch {
            val profileSettings = profileSettingsProvider.getProfileSettings()
            setState(profileSettings.toProfileState())
        }
    }

    fun onAction(action: ProfileAction) {
        when (action) {
            is ProfileAction.Save -> {
                viewModelScope.launch {
                    // Success is sent only after setProfileSettings returns, so if that call
                    // throws, no event is emitted.
                    profileSettingsProvider.setProfileSettings(state.toProfileSettings())
                    eventChannel.send(ProfileEvent.Success)
                }
            }
            is ProfileAction.ShowSexDropDown -> {
                setState(state.copy(showSexDropdown = !state.showSexDropdown))
            }
            is ProfileAction.SetSex -> {
                // Choosing a value flips the dropdown flag instead of clearing it, so an open menu
                // (true) ends closed (false); age, language and summary level work the same way.
                setState(state.copy(sex = action.sex, showSexDropdown = !state.showSexDropdown))
            }
            is ProfileAction.ShowAgeDropDown -> {
                setState(state.copy(showAgeDropdown = !state.showAgeDropdown))
            }
            is ProfileAction.SetAge -> {
                setState(state.copy(age = action.age, showAgeDropdown = !state.showAgeDropdown))
            }
            is ProfileAction.SetMedicalDiagnoses -> {
                setState(state.copy(medicalDiagnoses = action.medicalDiagnoses))
            }
            is ProfileAction.SetName -> {
                setState(state.copy(name = action.name))
            }
            is ProfileAction.SetWeight -> {
                setState(state.copy(weight = action.weight))
            }
            is ProfileAction.ShowLanguageDropDown -> {
                setState(state.copy(showLanguageDropdown = !state.showLanguageDropdown))
            }
            is ProfileAction.SetLanguage -> {
                setState(state.copy(languagePreference = action.language, showLanguageDropdown = !state.showLanguageDropdown))
            }
            is ProfileAction.ShowSummaryLevelDropDown -> {
                setState(state.copy(showSummaryDropdown = !state.showSummaryDropdown))
            }
            is ProfileAction.SetSummaryLevel -> {
                setState(state.copy(summaryLevel = action.summaryLevel, showSummaryDropdown = !state.showSummaryDropdown))
            }
            is ProfileAction.CreateCustomPrompt -> {
                setState(state.copy(createCustomPrompt = !state.createCustomPrompt))
            }
            is ProfileAction.SetCustomPrompt -> {
                setState(state.copy(customPrompt = action.customPrompt))
            }
        }
    }
}
