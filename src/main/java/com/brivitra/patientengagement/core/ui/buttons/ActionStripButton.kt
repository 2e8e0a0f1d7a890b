package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.IPETheme

/**
 * A link-style button built from the action strip layout, with the icon placed before the text and
 * laid out horizontally.
 */
class ActionStripButton : LinkButton {
    /**
     * The ActionStripButton constructor
     * @param context - the context.
     * @see CoreButton
     */
    constructor(context: Context) : this(context, null)

    /**
     * The ActionStripButton constructor
     * @param context - the context
     * @param attrs - any attributes that might apply from the designer
     * @param defaultStyle - the default style to apply
     * @see CoreButton
     */
    constructor(context: Context, attrs: AttributeSet?, defaultStyle: Int = 0) : super(context, attrs, defaultStyle, R.layout.wp_core_action_strip_button) {
        // The tone color comes from the link theme color if one is set, otherwise from the theme's
        // tint color, and black when no theme is available.
        toneColor = linkThemeColor ?: theme?.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR) ?: Color.BLACK
    }

    /**
     * Whether the icon is placed after the text
     */
    override var putIconAfterText: Boolean = false

    /**
     * Get the orientation of the button
     */
    override var buttonOrientation: ButtonOrientation = ButtonOrientation.HORIZONTAL

    /**
     * When pressed, the whole strip item is filled with the theme background color, or a fixed
     * grey when there is no theme.
     */
    override fun applyPressedState() {
        containingLinearLayout.setBackgroundColor(theme?.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR) ?: ContextCompat.getColor(context, R.color.wp_Grey69))
    }

    /**
     * When released, the background is cleared so the parent's background shows through again.
     */
    override fun applyReleasedState() {
        containingLinearLayout.setBackgroundColor(Color.TRANSPARENT)
    }
}
