/*
 * String and Int extensions that pass card color parsing and formatting to ColorUtils, so card
 * colors share its format.
 */
@file:JvmName("CardStyleKt")

package com.brivitra.patientengagement.core.session.theme.styles

import com.brivitra.patientengagement.core.utilities.color.ColorUtils

fun String.parseCardColor(): Int? {
    return ColorUtils.parseColor(this)
}

fun Int.formatCardColor(): String {
    return ColorUtils.formatColor(this)
}
