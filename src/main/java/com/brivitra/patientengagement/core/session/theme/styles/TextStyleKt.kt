/*
 * String and Int extensions that pass text color parsing and formatting to ColorUtils, mirroring
 * the card helpers.
 */
@file:JvmName("TextStyleKt")

package com.brivitra.patientengagement.core.session.theme.styles

import com.brivitra.patientengagement.core.utilities.color.ColorUtils

fun String.parseColor(): Int? {
    return ColorUtils.parseColor(this)
}

fun Int.formatColor(): String {
    return ColorUtils.formatColor(this)
}
