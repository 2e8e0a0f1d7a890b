package com.brivitra.patientengagement.core.ui.buttons

/**
 * What a CoreButton is announced as to accessibility services, whatever its look.
 */
enum class ControlType {
    BUTTON,
    LINK,
}
