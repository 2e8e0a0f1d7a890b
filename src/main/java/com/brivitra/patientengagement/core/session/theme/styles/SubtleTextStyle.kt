/*
 * Defaults for the Subtle ramp: size 15.5, regular weight and a lighter grey than body text. It
 * does no branded color lookup.
 */
package com.brivitra.patientengagement.core.session.theme.styles

import android.graphics.Color

class SubtleTextStyle : TextStyle() {
    override val styleName = "FontSubtle"

    init {
        ramp = FontRamp.Subtle
        fontSize = 15.5f
        fontWeight = FontWeight.Regular
        color = "#646464".parseColor() ?: Color.BLACK
    }
}
