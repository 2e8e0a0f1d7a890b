/*
 * The simplifier profile as stored in its DataStore file: who the patient is, the language and
 * level of the summaries, and an optional custom prompt. Every field has a default, so a fresh
 * instance needs no arguments and missing keys still decode.
 */
package com.ixlato.lib.patientSimplifier.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class ProfileSettings(
    val sex: Sex = Sex.MALE,
    val age: String = "0",
    val medicalDiagnoses: String = "",
    val name: String = "",
    val weight: String = "",
    val language: Language = Language.ENGLISH,
    val summaryLevel: SummaryLevel = SummaryLevel.EASY,
    val useCustomPrompt: Boolean = false,
    val originalPrompt: String = "",
    val customPrompt: String = "",
)
