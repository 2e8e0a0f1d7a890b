/*
 * A card style that behaves like CardStyle but reads and reports theme attributes under the name
 * InteractiveCardView.
 */
package com.brivitra.patientengagement.core.session.theme.styles

class InteractiveCardStyle : CardStyle() {
    override val styleName = "InteractiveCardView"
}
