package com.brivitra.patientengagement.core.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.cardview.widget.CardView
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.override.SiteWideThemeOverrideActivity
import com.brivitra.patientengagement.core.session.theme.styles.ICardStyle
import com.brivitra.patientengagement.core.session.theme.styles.InteractiveCardStyle
import com.brivitra.patientengagement.core.session.theme.styles.RegularCardStyle
import com.brivitra.patientengagement.core.session.theme.styles.StyleProvider
import com.brivitra.patientengagement.core.utilities.UiUtil

/**
 * `CardView` implementing the theme-based styling for cards. The visual attributes of the
 * card come from the resolved [RegularCardStyle]/[InteractiveCardStyle], and a rounded
 * border stroke is drawn over the card.
 *
 * When the site-wide theme override is active, styles are built from the override settings.
 * Otherwise, styles are resolved from the current theme (PE `cardStyle` / `interactiveCardStyle`),
 * and built-in defaults are used when no theme is available.
 */
@Suppress("DEPRECATION")
open class MyChartCardView : CardView {

    /**
     * Corner radius in pixels, set only by updateBorder. onDraw rounds the stroked border with it.
     */
    private var cornerRadius: Float = 0f

    /**
     * updateBorder replaces this with a new Paint each time. onDraw strokes with whichever
     * instance is current.
     */
    private var borderPaint = Paint()

    private var interactable = false

    /**
     * Reused on every draw. onDraw resets it before adding the rect so shapes do not pile up
     * across frames.
     */
    private val clipPath = Path()

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // When attrs carry the attribute, setInteractable already applies the style. The call
        // after it covers attrs that are null.
        readAttributes(attrs)
        applyCardStyle()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
        applyCardStyle()
    }

    /**
     * The style is resolved on every call, so it reflects the theme or override in effect at that
     * moment.
     */
    private fun applyCardStyle() {
        val style = resolveCardStyle(isInteractable())
        applyStyle(this, style)
    }

    /**
     * Redraws the card with updated values for border color, corner radius, and width.
     *
     * @param borderColor The resolved border color to render.
     * @param cornerRadiusPx The card corner radius, in pixels.
     * @param borderWidthPx The rendered border width, in pixels.
     */
    private fun updateBorder(borderColor: Int, cornerRadiusPx: Float, borderWidthPx: Float) {
        // The view is invalidated, so a card already shown draws the new border at once.
        cornerRadius = cornerRadiusPx
        borderPaint = Paint()
        borderPaint.color = borderColor
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = borderWidthPx
        invalidate()
    }

    /**
     * Reads custom card attributes exposed by [R.styleable.MyChartCardView].
     *
     * @param attrs The attribute set used to instantiate the view, or `null`.
     */
    private fun readAttributes(attrs: AttributeSet?) {
        attrs?.also {
                // The TypedArray is recycled right after reading. A missing attribute defaults to
                // false, the regular style.
                val attrArray = context.obtainStyledAttributes(it, R.styleable.MyChartCardView)
                setInteractable(attrArray.getBoolean(R.styleable.MyChartCardView_isInteractable, false))
                attrArray.recycle()
            }
    }

    /**
     * Indicates whether this `MyChartCardView` should use the theme's interactive card style.
     *
     * @return `true` if this `MyChartCardView` should present interactive styling, `false` otherwise.
     */
    fun isInteractable(): Boolean {
        return interactable
    }

    /**
     * Renders the outer border stroke and preserves the rounded corner shape.
     *
     * @param canvas The canvas onto which the view contents and border are drawn.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = cornerRadius
        // Eight values give an x and y radius for each of the four corners.
        val corners = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
        clipPath.reset()
        // The path spans the full view bounds. The stroke is centred on the path, so half its
        // width lies outside them.
        clipPath.addRoundRect(0f, 0f, width.toFloat(), height.toFloat(), corners, Path.Direction.CW)
        canvas.drawPath(clipPath, borderPaint)
    }

    /**
     * Updates the rendered border color for this card.
     *
     * @param borderColor The new border color to apply to the rendered stroke.
     */
    fun setBorderColor(@ColorInt borderColor: Int) {
        // The color overrides the style's border color but is not stored. A later setInteractable
        // redraws with the style's color.
        val style = resolveCardStyle(isInteractable())
        applyOverrideBorder(this, style, borderColor)
    }

    /**
     * Updates whether this `MyChartCardView` should use the theme's interactive card style.
     *
     * @param isInteractable `true` to use the interactive card style, `false` to use the
     * regular card style.
     */
    fun setInteractable(isInteractable: Boolean) {
        interactable = isInteractable
        applyCardStyle()
    }

    /**
     * Style resolution and binding helpers for this control.
     */
    companion object {

        /**
         * Applies theme-based card styling to the provided card view using the supplied [ICardStyle].
         *
         * @param card The [MyChartCardView] instance to apply the style to.
         * @param style The [ICardStyle] to apply.
         */
        private fun applyStyle(card: MyChartCardView, style: ICardStyle) {
            // dp are converted to pixels, for example 8dp at density 2.0 gives 16px.
            card.radius = UiUtil.dpToPx(card.context, style.borderRadius).toFloat()
            card.elevation = UiUtil.dpToPx(card.context, style.dropShadowWidth).toFloat()

            // When the style has no shadow color, the shadow colors already set are left
            // unchanged.
            style.dropShadowColor?.let { shadowColor ->
                card.outlineAmbientShadowColor = shadowColor
                card.outlineSpotShadowColor = shadowColor
            }

            applyOverrideBorder(card, style)

            card.setCardBackgroundColor(style.fillColor)
        }

        /**
         * Applies the border using the given color, or the style's border color when none is given,
         * or a transparent stroke when neither is set.
         *
         * @param card The [MyChartCardView] instance to bind.
         * @param style The [ICardStyle] that defines the corner radius and default border color.
         * @param borderColor The border color to render, or `null` to use the style's.
         */
        private fun applyOverrideBorder(card: MyChartCardView, style: ICardStyle, borderColor: Int? = null) {
            // Precedence is the explicit color, then the style's, then transparent. A style
            // without a border color shows no visible stroke.
            val resolvedColor = borderColor ?: style.borderColor ?: Color.TRANSPARENT
            card.updateBorder(
                borderColor = resolvedColor,
                cornerRadiusPx = UiUtil.dpToPx(card.context, style.borderRadius),
                borderWidthPx = UiUtil.dpToPx(card.context, 1.0f)
            )
        }

        /**
         * Resolves the [ICardStyle] to use for a card based on current settings.
         *
         * When the site-wide override is active the style is built from the override theme settings.
         * Otherwise the style is pulled from the current theme; if the theme is unavailable, a
         * built-in default is used.
         *
         * @param interactable `true` to resolve the interactive card style, `false` for the
         * regular card style.
         * @return The resolved [ICardStyle].
         */
        fun resolveCardStyle(interactable: Boolean): ICardStyle {
            // If ContextProvider has no theme, the application component API is tried.
            val theme: IPETheme? = ContextProvider.getCurrentTheme()
                ?: ComponentAPIProvider.getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)?.currentTheme

            // The override takes precedence over any theme found above.
            if (SiteWideThemeOverrideActivity.isOverrideEnabled()) {
                val settings = SiteWideThemeOverrideActivity.loadThemeSettings()
                return if (interactable) {
                    StyleProvider.createInteractiveCardStyle(settings)
                } else {
                    StyleProvider.createRegularCardStyle(settings)
                }
            }

            // With no theme, a new default style instance is built on every call.
            return theme?.let { if (interactable) it.interactiveCardStyle else it.cardStyle } ?: if (interactable) {
                InteractiveCardStyle()
            } else {
                RegularCardStyle()
            }
        }
    }
}
