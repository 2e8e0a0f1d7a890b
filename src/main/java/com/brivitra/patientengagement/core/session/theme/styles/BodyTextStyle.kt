/*
 * Defaults for the Body ramp: size 17, regular weight and dark grey. Theme attributes can replace
 * them later.
 */
package com.brivitra.patientengagement.core.session.theme.styles

import android.graphics.Color

class BodyTextStyle : TextStyle() {
    override val styleName = "FontBody"

    init {
        ramp = FontRamp.Body
        fontSize = 17f
        fontWeight = FontWeight.Regular
        // Black is used only if parsing the hex string returns null.
        color = "#363636".parseColor() ?: Color.BLACK
    }
}
