package com.brivitra.patientengagement.core.ui.buttons

/**
 * The colour family of a button; CUSTOM takes its colours from the overrides set on the button.
 */
enum class ButtonTone {
    POSITIVE,
    NEGATIVE,
    NEUTRAL,
    CUSTOM,
}
