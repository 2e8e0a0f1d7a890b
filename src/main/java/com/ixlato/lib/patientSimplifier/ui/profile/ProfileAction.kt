/*
 * Lists every profile-screen input as one sealed type, so a `when` over a `ProfileAction` can
 * cover all cases without an else branch.
 */
package com.ixlato.lib.patientSimplifier.ui.profile

import com.ixlato.lib.patientSimplifier.domain.model.Language
import com.ixlato.lib.patientSimplifier.domain.model.Sex
import com.ixlato.lib.patientSimplifier.domain.model.SummaryLevel

sealed interface ProfileAction {
    data class SetName(val name: String) : ProfileAction
    data class SetCustomPrompt(val customPrompt: String) : ProfileAction
    /**
     * Each Show…DropDown object carries no data, while the matching Set… class carries the chosen
     * value.
     */
    data object ShowLanguageDropDown : ProfileAction
    data class SetLanguage(val language: Language) : ProfileAction
    data object ShowSummaryLevelDropDown : ProfileAction
    data class SetSummaryLevel(val summaryLevel: SummaryLevel) : ProfileAction
    data object ShowSexDropDown : ProfileAction
    data class SetSex(val sex: Sex) : ProfileAction
    data object ShowAgeDropDown : ProfileAction
    /**
     * Age and weight arrive as raw strings, so any parsing is left to whoever handles them.
     */
    data class SetAge(val age: String) : ProfileAction
    data class SetWeight(val weight: String) : ProfileAction
    data class SetMedicalDiagnoses(val medicalDiagnoses: String) : ProfileAction
    data object CreateCustomPrompt : ProfileAction
    data object Save : ProfileAction
}
