package com.brivitra.patientengagement.core.session.theme.styles

import android.graphics.Typeface

/**
 * Font weights a theme style can name; [value] is the name the theme settings use.
 */
enum class FontWeight(val value: String) {
    Regular("Regular"),
    SemiBold("SemiBold");

    /** The weight as a Compose font weight. */
    fun toCompose(): androidx.compose.ui.text.font.FontWeight = when (this) {
        Regular -> androidx.compose.ui.text.font.FontWeight.Normal
        SemiBold -> androidx.compose.ui.text.font.FontWeight.SemiBold
    }

    /** The weight as a typeface for Android views. */
    fun getTypeface(): Typeface = when (this) {
        Regular -> Typeface.DEFAULT
        SemiBold -> Typeface.create("sans-serif-medium", Typeface.NORMAL)
    }
}
