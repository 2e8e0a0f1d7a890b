/*
 * A card style that keeps CardStyle's name, CardView, giving the regular card its own concrete
 * type.
 */
package com.brivitra.patientengagement.core.session.theme.styles

class RegularCardStyle : CardStyle() {
    override val styleName = "CardView"
}
