package com.brivitra.patientengagement.authentication

import android.content.Context
import android.util.AttributeSet
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton

/**
 * A button that initiates exempting the user from two factor authentication.
 *
 * @param context The context to use to render this button.
 * @param attrs The XML attributes for the button.
 */
class TwoFactorExemptionButton(context: Context, attrs: AttributeSet?): CoreButton(context, attrs) {
    /**
     * Renders as a link-style button rather than a filled one.
     */
    init {
        type = ButtonType.LINK
        text = context.getString(R.string.wp_two_factor_exemption_label)

        // With no authenticated session or organization the theme is null and the button keeps its
        // default tone.
        val theme = ContextProvider.get().getAuthenticatedSessionContext()?.organization?.theme
        applyTheme(theme)
    }

    /**
     * Sets the color of this button according to the given theme.
     *
     * @param iPETheme The theme information that determines the color of this button.
     */
    private fun applyTheme(iPETheme: IPETheme?) {
        // Only a non-null theme switches to a custom tone; otherwise the tone is left unchanged.
        if (iPETheme != null) {
            tone = ButtonTone.CUSTOM
            toneColorOverride = iPETheme.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR)
        }
    }
}
