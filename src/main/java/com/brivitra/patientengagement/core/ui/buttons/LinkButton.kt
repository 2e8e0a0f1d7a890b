/*
 * Renders a LinearLayout as a plain text hyperlink with an optional icon and a progress indicator,
 * implementing IButton. The constructor inflates a layout into this view and locates the content
 * row, text and icon. It then appends a ProgressBar and only after that applies size, text size
 * and tone color, because those setters touch the views. The text and icon color getters prefer
 * the theme's link text color unless the tone is CUSTOM, and their setters funnel into
 * applyColors, which does nothing while disabled. A touch listener tints and underlines on press,
 * restores on release, and clicks only when a non-cancel release lands inside the bounds.
 */
package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView

/**
 * Implementation of [IButton] that looks like a simple text hyperlink button.
 */
open class LinkButton : LinearLayout, IButton {

    override var buttonOrientation: ButtonOrientation = ButtonOrientation.HORIZONTAL
        set(value) {
            field = value
            // The initializer does not run this setter, so it only runs after construction, once
            // containingLinearLayout is assigned.
            CoreButtonUtils.configureOrientation(
                containingLinearLayout, buttonOrientation, buttonTextView,
                iconView.drawable != null, putIconAfterText, halfPadding
            )
        }

    /**
     * Only read by linkThemeColor: CUSTOM makes the getters return the stored colors instead of
     * the theme link color. Changing it does not repaint on its own.
     */
    override var buttonTone: ButtonTone = ButtonTone.NEUTRAL

    override var isDisabled: Boolean = false
        set(value) {
            field = value
            updateEnabledState()
        }

    /**
     * Icon color can be null if it wasn't set.
     * Setting it manually overrides the color applied from the theme's link color.
     * This will automatically call [applyColors].
     */
    override var iconColor: Int? = null
        get() {
            // The stored field is returned only when linkThemeColor is null, that is, for a CUSTOM
            // tone or a theme without a link text color.
            val linkThemeColor = linkThemeColor
            return linkThemeColor ?: field
        }
        set(value) {
            field = value
            applyColors()
        }

    override var isLoading: Boolean = false
        set(loading) {
            field = loading
            updateLoadingState()
        }

    override var logStatementLock: Boolean = false

    // Color being used for both text & tint.
    override var toneColor: Int = -1
        set(value) {
            // Each of the two assignments below calls applyColors, so setting the tone repaints
            // twice.
            field = value
            textColor = value
            iconColor = value
        }

    /**
     * Returns the link text color of the theme if there is a non-null one,
     * otherwise whatever text color has been set.
     * Setting it manually overrides the color applied from the theme's link color.
     * This will automatically call [applyColors].
     */
    override var textColor: Int = -1
        get() {
            val linkThemeColor = linkThemeColor
            return linkThemeColor ?: field
        }
        set(value) {
            field = value
            applyColors()
        }

    override var theme: IPETheme? = ContextProvider.getTheme()
        set(value) {
            // A null theme is ignored and the previous one is kept. A non-null theme pushes its
            // branded link color through toneColor into both text and icon colors.
            if (value != null) {
                field = value
                toneColor = value.getBrandedColor(context, IPETheme.BrandedColor.LINK_COLOR)
            }
        }

    private val progressBar = ProgressBar(context)
    /**
     * Spacing in pixels, passed to every CoreButtonUtils layout call.
     */
    private val halfPadding = resources.getDimensionPixelSize(R.dimen.wp_general_padding_half)

    /** You should never need to call this setter. */
    var containingLinearLayout: LinearLayout
    override lateinit var buttonTextView: TextView
    override lateinit var iconView: ImageLoaderImageView

    /**
     * Used for reversing the order of the icon and text
     * value: whether to put the icon at the end of the button or not
     */
    override var putIconAfterText: Boolean = false
        set(value) {
            field = value
            CoreButtonUtils.bindIconAndText(
                iconView, containingLinearLayout, buttonOrientation,
                buttonTextView, putIconAfterText, halfPadding
            )
        }

    override var cornerRadius: Float
        get() = 0.0f
        set(value) {
            CoreButtonUtils.logIfEnabled(logStatementLock, "ButtonType LINK does not support setting corner radius.")
        }

    override var cornerRadii: FloatArray
        get() = FloatArray(0)
        set(value) {
            CoreButtonUtils.logIfEnabled(logStatementLock, "ButtonType LINK does not support setting corner radii.")
        }

    override var buttonPriority: ButtonPriority
        get() = ButtonPriority.TERTIARY
        set(value) {
            CoreButtonUtils.logIfEnabled(logStatementLock, "ButtonType LINK does not support changing priority.")
        }

    override val textIsEllipsized: Boolean
        get() = buttonTextView.layout != null && buttonTextView.layout.getEllipsisCount(buttonTextView.lineCount - 1) > 0

    override val textIsMultiline: Boolean
        get() = buttonTextView.lineCount > 1

    override var buttonText: String
        get() = buttonTextView.text.toString()
        set(value) {
            buttonTextView.text = value
        }

    override var buttonTextSize: Float
        get() = buttonTextView.textSize
        set(value) {
            // When the theme defines a Link text style, its size in sp wins and the passed value
            // is ignored. Otherwise the value is taken as pixels, which matches the getDimension
            // result the constructor passes.
            val textStyle = theme?.getTextStyle(FontRamp.Link)
            if (textStyle != null) {
                buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textStyle.fontSize)
            } else {
                buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
            }
        }

    override var iconSize: Int
        get() = iconView.layoutParams.width
        set(value) {
            // Relies on iconView already having layout params from inflation. Width and height are
            // kept equal, so the getter returns the side length.
            iconView.layoutParams.width = value
            iconView.layoutParams.height = value
        }

    private fun updateEnabledState() {
        // Disabled colors come from a resource and are painted on text, icon and progress
        // indicator. Re-enabling repaints through applyColors, which stops returning early once
        // isDisabled is false.
        isEnabled = !isDisabled
        if (isDisabled) {

            val disabledTextColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonTextColor)
            buttonTextView.setTextColor(disabledTextColor)

            val defaultIconDrawable = iconView.drawable
            if (defaultIconDrawable != null) {
                DrawableCompat.setTint(defaultIconDrawable, disabledTextColor)
            }

            progressBar.indeterminateDrawable.setTint(disabledTextColor)

        } else {
            applyColors()
        }

    }

    private fun updateLoadingState() {
        // Hides the text and icon row while loading. It sizes the progress bar to match that row
        // before showing it, so the button keeps its footprint.
        containingLinearLayout.visibility = if (isLoading) View.GONE else View.VISIBLE
        isEnabled = !isLoading && !isDisabled
        if(isLoading) {
            CoreButtonUtils.matchSizeTo(progressBar, containingLinearLayout)
            invalidate()
        }
        progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    open fun applyPressedState() {
        // The pressed colors are the normal colors mixed with 20% black.
        val pressedTextColor = ColorUtils.blendARGB(textColor, Color.BLACK, 0.2f)

        val iconColor = iconColor
        val pressedIconColor: Int = if (iconColor == null) {
            ColorUtils.blendARGB(Color.WHITE, Color.BLACK, 0.2f)
        } else {
            ColorUtils.blendARGB(iconColor, Color.BLACK, 0.2f)
        }

        buttonTextView.setTextColor(pressedTextColor)
        val iconDrawable = iconView.drawable
        if (iconDrawable != null) {
            DrawableCompat.setTint(iconDrawable, pressedIconColor)
        }
        // The underline is added only while pressed and cleared by applyReleasedState.
        buttonTextView.paintFlags = buttonTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    open fun applyReleasedState() {
        // Restores the current getter colors, which may be the theme link color. With no icon
        // color, the tint list is cleared so the drawable shows its own colors.
        buttonTextView.setTextColor(textColor)
        val iconColorVal = iconColor
        if (iconColorVal != null) {
            iconView.drawable?.let { DrawableCompat.setTint(it, iconColorVal) }
        } else {
            iconView.drawable?.let { DrawableCompat.setTintList(it, null) }
        }
        buttonTextView.paintFlags = buttonTextView.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
    }

    private fun isTouchInside(v: View, event: MotionEvent): Boolean {
        // Coordinates are relative to the view. Points on the edges, 0 and the measured size,
        // count as inside.
        return (event.x < 0 || event.y < 0 || event.x > v.measuredWidth || event.y > v.measuredHeight).not()
    }

    override fun tintIcon(shouldTintIcon: Boolean) {
        // With no drawable the icon is hidden and padding is left untouched. Otherwise the icon is
        // shown, optionally recolored, and the text padding is recomputed for the icon's side.
        if (iconView.drawable == null) {
            iconView.visibility = View.GONE
        } else {
            iconView.visibility = View.VISIBLE
            if (shouldTintIcon) {
                applyColors()
            }
            CoreButtonUtils.applyTextPadding(
                buttonOrientation, buttonTextView,
                putIconAfterText, halfPadding
            )
        }
    }

    /**
     * Applies the current text and icon colors to the text, icon and progress indicator.
     */
    private fun applyColors() {
        if (isDisabled) {
            // Without this return, any color or tone setter called while disabled would overwrite
            // the disabled gray.
            return  // Allow disabled state drawing to take precedence.
        }

        // In the layout editor, a fixed color is used instead of the theme color.
        if (isInEditMode) {
            buttonTextView.setTextColor(Color.parseColor("#00a1db"))
        } else {
            buttonTextView.setTextColor(textColor)
        }

        val iconColor = iconColor
        if (iconView.drawable != null && iconColor != null) {
            DrawableCompat.setTint(iconView.drawable, iconColor)
        }

        val progressDrawable = progressBar.indeterminateDrawable
        // The progress indicator follows the icon color and falls back to the text color when
        // there is none.
        progressDrawable.setTint(iconColor ?: textColor)
    }

    /** Using this field results in a getter called getLinkThemeColor().  */
    val linkThemeColor: Int?
        get() = if (buttonTone == ButtonTone.CUSTOM) {
            // CUSTOM tone opts out of the theme, so manually set colors take effect.
            null
        } else {
            theme?.getTextStyle(FontRamp.Link)?.getTextColor(false)
        }

    private fun setUpTouchListener() {
        val button = this
        // The listener's return value is whether the event lies inside the view, so touches
        // outside are reported as not consumed.
        this.setOnTouchListener { view, event ->
            val motionAction: Int? = event?.action
            when {
                motionAction == null -> {
                    //no-op
                }
                motionAction == MotionEvent.ACTION_DOWN -> {
                    // Pressed visuals appear only when the press starts inside the bounds.
                    if (button.isTouchInside(view!!, event)) {
                        button.applyPressedState()
                        button.invalidate()
                    }
                }
                motionAction == MotionEvent.ACTION_UP || motionAction == MotionEvent.ACTION_CANCEL -> {
                    // Release visuals are restored on every UP or CANCEL, even when the gesture
                    // ended outside the bounds.
                    button.applyReleasedState()

                    // A click fires only for an UP inside the bounds. A cancelled gesture restores
                    // the look without clicking.
                    if (view != null && button.isTouchInside(view, event) && event.action != MotionEvent.ACTION_CANCEL) {
                        view.performClick()
                    }

                    button.invalidate()
                }
            }
            button.isTouchInside(view!!, event!!)
        }
    }

    /**
     * Uses the default link layout with no attributes or style.
     */
    constructor(context: Context) : this(
        context, null, 0,
        R.layout.wp_core_link_button
    )

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int,
        layoutResource: Int
    ) : super(context, attrs, defStyleAttr) {
        // The layout must contain containing_linear_layout, button_text_view and icon_view. The !!
        // makes construction throw if any is missing.
        View.inflate(context, layoutResource, this)
        containingLinearLayout = findViewById(R.id.containing_linear_layout)!!

        buttonTextView = findViewById(R.id.button_text_view)!!
        iconView = findViewById(R.id.icon_view)!!

        // The theme from ContextProvider may be null. The application component's current theme is
        // then tried, and if that is also null the setter leaves the theme null.
        if (theme == null) {
            this.theme =
                ComponentAPIProvider
                    .getInstance()
                    .getComponentAPI(
                        ComponentAPIKey.Application,
                        IApplicationComponentAPI::class.java
                    )?.currentTheme
        }

        // The progress bar is added after the inflated content and starts hidden until isLoading
        // is set.
        CoreButtonUtils.hideLoadingIndicator(progressBar)
        addView(progressBar)

        iconView.visibility = GONE
        iconSize = resources.getDimensionPixelSize(R.dimen.wp_link_button_image_size)
        buttonTextSize = resources.getDimension(R.dimen.wp_link_button_text_size)
        // If there is no theme, -1 is used as the tone, which the getters still override with a
        // link color whenever one exists.
        toneColor = theme?.getBrandedColor(context, IPETheme.BrandedColor.LINK_COLOR) ?: -1
        setUpTouchListener()
    }
}
