package com.brivitra.patientengagement.core.ui

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.session.theme.override.SiteWideThemeOverrideActivity
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.session.theme.styles.ITextStyle
import com.brivitra.patientengagement.core.session.theme.styles.StyleProvider

/**
 * `TextView` implementation supporting the theme-based text system. The visual attributes
 * of the text come from the resolved [ITextStyle] for the `fontRamp`.
 *
 * When the site-wide theme override is active, text styles are built from the override
 * settings. Otherwise, styles are resolved from the current theme, and built-in defaults
 * are used when the theme does not provide one.
 */
@Suppress("DEPRECATION")
open class MyChartTextView : AppCompatTextView {

    /**
     * Stays Body unless the XML attribute or setFontRamp changes it.
     */
    private var fontRamp: FontRamp = DEFAULT_STYLE

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(attrs)
        applyTextStyle()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
        applyTextStyle()
    }

    constructor(context: Context) : super(context) {
        // With no attributes, the ramp stays Body.
        applyTextStyle()
    }

    /**
     * Applies the resolved [ITextStyle] for the current `fontRamp` to this view.
     */
    private fun applyTextStyle() {
        val style = resolveStyle(fontRamp)
        applyTextStyleTo(this, style)
    }

    /**
     * Reads custom text attributes exposed by [R.styleable.MyChartTextView].
     *
     * @param attrs The attribute set used to instantiate the view, or `null`.
     */
    private fun readAttributes(attrs: AttributeSet?) {
        attrs?.also {
                val array = context.obtainStyledAttributes(it, R.styleable.MyChartTextView)
                // A missing attribute falls back to Body.
                val attrValue = array.getInt(R.styleable.MyChartTextView_fontRamp, FontRamp.Body.attrValue)
                setFontRamp(FontRamp.fromAttrValue(attrValue))
                array.recycle()
            }
    }

    /**
     * Updates the [FontRamp] that drives this view and reapplies the resolved text style.
     *
     * @param value The [FontRamp] to apply.
     */
    fun setFontRamp(value: FontRamp) {
        fontRamp = value
        // The style is reapplied at once, overwriting any color, size or typeface set directly on
        // the view.
        applyTextStyle()
    }

    /**
     * Companion object containing reusable helpers for resolving and applying theme text styles.
     */
    companion object {

        /** The font ramp a view uses when none is given. */
        @JvmField
        val DEFAULT_STYLE: FontRamp = FontRamp.Body

        /**
         * Resolves the [ITextStyle] for a given [FontRamp] based on current settings.
         *
         * When the site-wide override is active, styles are built from the override theme settings.
         * Otherwise, styles are resolved from the current theme; if no theme is available or it
         * does not provide a style for the requested `fontRamp`, the built-in default for that
         * `fontRamp` is used.
         *
         * @param fontRamp The `fontRamp` to resolve.
         * @return The resolved [ITextStyle].
         */
        @JvmStatic
        fun resolveStyle(fontRamp: FontRamp): ITextStyle {
            // The override wins only if it yields a style for this ramp. Otherwise resolution
            // falls through to the theme.
            if (SiteWideThemeOverrideActivity.isOverrideEnabled()) {
                val settings = SiteWideThemeOverrideActivity.loadThemeSettings()
                // Every call loads the settings and builds all text styles, then keeps one.
                val override = StyleProvider.createTextStyles(settings, null)
                    .firstOrNull { it.ramp == fontRamp }
                if (override != null) {
                    return override
                }
            }

            val themeStyle = PEThemeProvider.resolveTheme()
                ?.getTextStyle(fontRamp)
            if (themeStyle != null) {
                return themeStyle
            }

            // This is the last fallback, so the function never returns null.
            return fontRamp.getDefaultStyle(null)
        }

        /**
         * Applies the color, size and typeface of the given [style] to the [textView].
         *
         * @param textView The [TextView] to apply the style to.
         * @param style The [ITextStyle] to apply to the [textView].
         */
        private fun applyTextStyleTo(textView: TextView, style: ITextStyle) {
            textView.setTextColor(style.getTextColor(false))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.fontSize)
            textView.typeface = style.fontWeight.getTypeface()
        }
    }
}
