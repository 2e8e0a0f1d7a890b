/*
 * Lists the text ramps with integer codes and builds one default style per ramp; StyleProvider
 * walks these entries in declaration order.
 */
package com.brivitra.patientengagement.core.session.theme.styles

import com.brivitra.patientengagement.core.session.theme.IBrandedColorProvider

enum class FontRamp(val attrValue: Int) {
    Display(0),
    H1(1),
    H2(2),
    H3(3),
    H4(4),
    Body(5),
    Subtle(6),
    Link(7);

    companion object {
        /**
         * An unmatched code, such as 9 or -1, maps to Body instead of throwing.
         */
        fun fromAttrValue(attrValue: Int): FontRamp {
            return entries.firstOrNull { it.attrValue == attrValue } ?: Body
        }
    }

    /**
     * Builds a new instance on each call. Only Link uses colorProvider, so a null provider changes
     * only the link's initial color.
     */
    fun getDefaultStyle(colorProvider: IBrandedColorProvider?): ITextStyle {
        return when (this) {
            Display -> DisplayTextStyle()
            H1 -> H1TextStyle()
            H2 -> H2TextStyle()
            H3 -> H3TextStyle()
            H4 -> H4TextStyle()
            Body -> BodyTextStyle()
            Subtle -> SubtleTextStyle()
            Link -> LinkTextStyle(colorProvider)
        }
    }
}
