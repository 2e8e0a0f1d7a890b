package com.brivitra.patientengagement.core.session.theme.styles

/**
 * Font weights a theme style can name; [value] is the name the theme settings use.
 */
enum class FontWeight(val value: String) {
    Regular("Regular"),
    SemiBold("SemiBold")
}
