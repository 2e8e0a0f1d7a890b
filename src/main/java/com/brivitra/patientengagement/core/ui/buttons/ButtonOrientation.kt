package com.brivitra.patientengagement.core.ui.buttons

/**
 * Whether a button lays its icon and text out side by side or stacked.
 */
enum class ButtonOrientation {
    HORIZONTAL,
    VERTICAL,
}
