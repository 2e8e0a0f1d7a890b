package com.brivitra.patientengagement.core.locales

/**
 * The direction text of a language runs in.
 */
enum class TextAlignment {
    LEFTTORIGHT,
    RIGHTTOLEFT
}
