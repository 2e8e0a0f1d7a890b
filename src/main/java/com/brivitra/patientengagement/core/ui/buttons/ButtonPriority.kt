package com.brivitra.patientengagement.core.ui.buttons

/**
 * The emphasis of a button: filled (PRIMARY), outlined (SECONDARY) or text only (TERTIARY).
 */
enum class ButtonPriority {
    PRIMARY,
    SECONDARY,
    TERTIARY,
}
