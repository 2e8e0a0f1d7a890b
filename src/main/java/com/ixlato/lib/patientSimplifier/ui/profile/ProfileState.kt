/*
 * Holds the profile screen's editable state and converts it to and from the domain
 * ProfileSettings. The dropdown visibility flags exist only in this state and are never carried
 * into or out of the settings.
 */
package com.ixlato.lib.patientSimplifier.ui.profile

import com.ixlato.lib.patientSimplifier.domain.model.Language
import com.ixlato.lib.patientSimplifier.domain.model.ProfileSettings
import com.ixlato.lib.patientSimplifier.domain.model.Sex
import com.ixlato.lib.patientSimplifier.domain.model.SummaryLevel

/**
 * Age and weight are kept as strings, and age starts at "0". No parsing or validation is done
 * here.
 */
data class ProfileState(
  var sex: Sex = Sex.MALE,
  var age: String = "0",
  var medicalDiagnoses: String = "",
  var name: String = "",
  var weight: String = "",
  var languagePreference: Language = Language.ENGLISH,
  var summaryLevel: SummaryLevel = SummaryLevel.EASY,
  var showSexDropdown: Boolean = false,
  var showAgeDropdown: Boolean = false,
  var showLanguageDropdown: Boolean = false,
  var showSummaryDropdown: Boolean = false,
  var createCustomPrompt: Boolean = false,
  var originalPrompt: String = "",
  var customPrompt: String = ""
)

/**
 * The dropdown flags keep their false defaults, so a profile loaded from settings shows every
 * dropdown closed.
 */
fun ProfileSettings.toProfileState(): ProfileState {
  return ProfileState(
    sex = this.sex,
    age = this.age,
    medicalDiagnoses = this.medicalDiagnoses,
    name = this.name,
    weight = this.weight,
    languagePreference = this.language,
    summaryLevel = this.summaryLevel,
    createCustomPrompt = this.useCustomPrompt,
    originalPrompt = this.originalPrompt,
    customPrompt = this.customPrompt
  )
}

/**
 * useCustomPrompt is true only when the toggle is on and the custom prompt has text. For example,
 * the toggle on with an empty prompt gives false, while customPrompt is still copied unchanged.
 */
fun ProfileState.toProfileSettings(): ProfileSettings {
  return ProfileSettings(
    sex = this.sex,
    age = this.age,
    medicalDiagnoses = this.medicalDiagnoses,
    name = this.name,
    weight = this.weight,
    language = this.languagePreference,
    summaryLevel = this.summaryLevel,
    useCustomPrompt = this.customPrompt.isNotEmpty() && this.createCustomPrompt,
    customPrompt = this.customPrompt
  )
}
