package com.brivitra.patientengagement.core.ui.buttons

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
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
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.utilities.UiUtil

/**
 * ShortcutButton - See [IButton].
 * A button with optional text and optional icon along with priority, tone, orientation, and loading and disabled options.
 */
class ShortcutButton : FrameLayout, IButton {
    private var loading = false
    private var disabled = false
    // Set when a tone change was skipped while disabled, so it is applied once enabled again.
    private var tonePendingWhileDisabled = false
    override lateinit var iconView: ImageLoaderImageView
    private lateinit var circleView: FrameLayout
    private var iconColorValue: Int? = null
    private var backgroundColor: Int = Color.WHITE
    private var progressBar = ProgressBar(context)
    private val halfPadding =
        resources.getDimensionPixelSize(R.dimen.wp_general_padding_half)
    private val padding =
        resources.getDimensionPixelSize(R.dimen.wp_general_padding)
    private val restingElevation: Float = resources.getDimension(R.dimen.wp_shortcut_button_elevation)
    private val pressedElevation: Float = 3F
    private lateinit var containingLayout: LinearLayout
    private var backgroundDrawable: Drawable? = null

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        // Setup
        inflate(getContext(), R.layout.wp_core_shortcut_button, this)
        // Views
        circleView = findViewById(R.id.wp_shortcut_circle)!!
        iconView = findViewById(R.id.wp_shortcut_icon)!!
        buttonTextView = findViewById(R.id.wp_shortcut_text)!!
        containingLayout = findViewById(R.id.containing_linear_layout)!!
        backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.wp_core_circle_background)
        UiUtil.setDrawableColor(backgroundDrawable, backgroundColor)
        circleView.background = backgroundDrawable
        // applyTone below dereferences the theme, so when ContextProvider has none the application
        // component's current theme is used; if that is also missing, construction fails for the
        // default POSITIVE tone.
        if (theme == null) {
            ComponentAPIProvider.getInstance()
                .getComponentAPI(
                    ComponentAPIKey.MyChartRef,
                    IApplicationComponentAPI::class.java
                )?.let { theme = it.currentTheme }
        }
        // The progress bar shares the circle with the icon, which is hidden while loading.
        CoreButtonUtils.hideLoadingIndicator(progressBar)
        circleView.addView(progressBar)
        // Size
        iconSize = resources.getDimensionPixelSize(R.dimen.wp_shortcut_button_icon_size)
        buttonTextSize = resources.getDimension(R.dimen.wp_shortcut_button_text_size)
        // Apply the visual style
        applyTone()
        // Set up the touch listener
        setupTouchListener()
    }

    override lateinit var buttonTextView: TextView

    /**
     * The theme used to style the button.
     */
    override var theme: IPETheme? = ContextProvider.getTheme()
        set(theme) {
            field = theme
            applyTone()
        }

    /**
     * Gets whether the text is truncated.
     * @return True if the text exceeds the available width and is ellipsized.
     */
    override val textIsEllipsized: Boolean get() {
        // Before the first layout pass there is no layout, so the text is reported as not
        // ellipsized.
        if (buttonTextView.layout == null) return false
        // Only the last line is checked, because an ellipsis in a TextView appears at the end of
        // the final visible line.
        return buttonTextView.layout.getEllipsisCount(buttonTextView.lineCount - 1) > 0
    }

    /**
     * Gets whether the text is multiline.
     */
    override val textIsMultiline: Boolean
        get() = buttonTextView.lineCount > 1

    /**
     * Sets the orientation of the ShortcutButton.
     */
    override var buttonOrientation: ButtonOrientation = ButtonOrientation.VERTICAL
        set(orientation) {
            field = orientation
            arrangeContent()
        }

    /**
     * Sets the tone of the ShortcutButton.
     */
    override var buttonTone: ButtonTone = ButtonTone.POSITIVE
        set(tone) {
            field = tone
            applyTone()
        }

    /**
     * Sets the button priority of the ShortcutButton.
     * The ShortcutButton only supports two priorities: PRIMARY and SECONDARY.
     * If the TERTIARY priority is set, it is stored, a statement is logged and the tone is not reapplied.
     */
    override var buttonPriority: ButtonPriority = ButtonPriority.PRIMARY
        set(priority) {
            // The priority is stored before the check, so a later applyTone or applyColors sees
            // TERTIARY and leaves the background unchanged.
            field = priority
            if (priority == ButtonPriority.TERTIARY) {
                CoreButtonUtils.logIfEnabled(
                    logStatementLock,
                    "ButtonType SHORTCUT does not support TERTIARY priority."
                )
                // Returning early keeps the colors from the previous priority.
                return
            }
            applyTone()
        }

    /**
     * Sets the tone color of the button.
     */
    override var toneColor: Int = Color.WHITE
        set(color) {
            field = color
            applyColors()
        }

    /**
     * Sets the text color of the button.
     */
    override var textColor: Int = Color.WHITE
        set(color) {
            field = color
            applyColors()
        }

    /**
     * Sets the tint for the button icon.
     */
    override var iconColor: Int?
        get() = iconColorValue
        set(color) {
            iconColorValue = color
            applyColors()
        }

    /**
     * Sets whether the icon appears after the text.
     */
    override var putIconAfterText: Boolean = false
        set(putAfter) {
            field = putAfter
            reorderChildren()
        }

    /**
     * Sets whether to log statements about unsupported styling.
     */
    override var logStatementLock: Boolean = false

    /**
     * Sets the loading state of the button and blocks all click events if true.
     */
    override var isLoading: Boolean
        get() = loading
        set(isLoading) {
            this.loading = isLoading
            updateLoadingState()
        }

    /**
     * Sets the disabled state of the button and blocks all click events if true.
     */
    override var isDisabled: Boolean
        get() = disabled
        set(isDisabled) {
            this.disabled = isDisabled
            updateEnabledState()
        }

    /**
     * Positions buttons' children according to orientation setting.
     */
    private fun arrangeContent() {
        // An icon counts only once a drawable is loaded, so arrange again after setting an image.
        val hasIcon = iconView.drawable != null
        CoreButtonUtils.configureOrientation(
            containingLayout, buttonOrientation, buttonTextView, hasIcon, putIconAfterText, halfPadding,
        )
        updateTextSize()
    }

    /**
     * Sets the icon dimensions.
     */
    override var iconSize: Int
        get() = iconView.layoutParams.width
        set(size) {
            // Set icon view size
            iconView.layoutParams.width = size
            iconView.layoutParams.height = size
            // Set container size
            circleView.layoutParams.width = padding + size
            circleView.layoutParams.height = padding + size
            updateTextSize()
        }

    /**
     * Sets the button text size.
     */
    override var buttonTextSize: Float
        get() = buttonTextView.textSize
        set(size) {
            buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        }

    /**
     * Sets the text of the button.
     */
    override var buttonText: String
        get() = buttonTextView.text.toString()
        set(text) {
            buttonTextView.text = text
        }

    /**
     * Sets the corner radii.
     */
    override var cornerRadii: FloatArray
        get() = floatArrayOf()
        set(cornerRadii) {
            // Corner radii are not supported; the value is dropped and the getter always returns
            // an empty array.
            CoreButtonUtils.logIfEnabled(
                logStatementLock,
                "ButtonType SHORTCUT does not support setting corner radii."
            )
        }

    /**
     * Sets the corner radius.
     */
    override var cornerRadius: Float
        get() = 0f
        set(cornerRadius) {
            CoreButtonUtils.logIfEnabled(
                logStatementLock,
                "ButtonType SHORTCUT does not support setting corner radius."
            )
        }

    /**
     * Sets button colors based on priority and tone colors.
     */
    private fun applyColors() {
        // Only the background depends on priority; text, icon and progress colors are applied the
        // same way for every priority.
        when (buttonPriority) {
            ButtonPriority.PRIMARY -> {
                backgroundColor = toneColor
            }
            ButtonPriority.SECONDARY -> {
                backgroundColor = Color.WHITE
            }
            ButtonPriority.TERTIARY -> {
                // Background remains unchanged for tertiary
            }
        }
        UiUtil.setDrawableColor(backgroundDrawable, backgroundColor)
        buttonTextView.setTextColor(textColor)
        val icon = iconView.drawable
        // A null iconColor leaves any existing tint in place rather than clearing it.
        iconColor?.let { color -> icon?.let { DrawableCompat.setTint(it, color) } }
        // Sets color for the progress bar
        progressBar.indeterminateDrawable.setTint(iconColor ?: textColor)
    }

    /**
     * Reapplies the colors, tinting the icon, if requested.
     */
    override fun tintIcon(shouldTintIcon: Boolean) {
        if (shouldTintIcon) {
            applyColors()
        }
    }

    /**
     * Repositions the label and icon based on whether the icon goes after the text.
     */
    private fun reorderChildren() {
        // Both children are removed and added back in the requested order, so this layout must
        // hold only the circle and the text.
        containingLayout.removeAllViews()

        if (putIconAfterText) {
            containingLayout.addView(buttonTextView)
            containingLayout.addView(circleView)
        } else {
            containingLayout.addView(circleView)
            containingLayout.addView(buttonTextView)
        }
        CoreButtonUtils.applyTextPadding(buttonOrientation, buttonTextView, putIconAfterText, halfPadding)
        invalidate()
    }

    /**
     * Applies text/icon/background colors based on theming tone.
     */
    private fun applyTone() {
        // While disabled, the tone is not applied, so the disabled colors set by
        // updateEnabledState are not overwritten; a tone or theme change made in that state is
        // applied once updateEnabledState enables the button again.
        if (isDisabled) {
            tonePendingWhileDisabled = true
            return
        }
        when (buttonTone) {
            ButtonTone.POSITIVE -> {
                // POSITIVE and NEUTRAL require a non-null theme and throw otherwise; NEGATIVE
                // falls back to white for the tone but still requires a theme for a PRIMARY icon
                // color.
                toneColor = theme!!.getBrandedColor(context,
                    IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR)
                textColor = Color.BLACK
                // PRIMARY icons take the branded text color; other priorities tint the icon with
                // the tone color so it shows on the white background.
                iconColor = if (buttonPriority == ButtonPriority.PRIMARY) {
                    theme!!.getBrandedColor(context,
                        IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR)
                } else {
                    toneColor
                }
            }
            ButtonTone.NEGATIVE -> {
                toneColor = theme?.getBrandedColor(context,
                    IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR)
                    ?: Color.WHITE
                textColor = Color.BLACK
                iconColor = if (buttonPriority == ButtonPriority.PRIMARY) {
                    theme!!.getBrandedColor(context,
                        IPETheme.BrandedColor.NEGATIVE_BUTTON_TEXT_COLOR)
                } else {
                    toneColor
                }
            }
            ButtonTone.NEUTRAL -> {
                toneColor = theme!!.getBrandedColor(context,
                    IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR)
                textColor = Color.BLACK
                iconColor = if (buttonPriority == ButtonPriority.PRIMARY) {
                    theme!!.getBrandedColor(context,
                        IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR)
                } else {
                    toneColor
                }
            }
            // CUSTOM keeps the existing tone and text colors and clears only the icon tint, so a
            // later applyColors leaves the icon untinted.
            ButtonTone.CUSTOM -> {
                // Remove icon tint
                iconColor = null
                iconView.drawable?.setTintList(null)
            }
        }
        applyColors()
    }

    /**
     * Updates the enabled/disabled state and visual appearance of the button.
     */
    private fun updateEnabledState() {
        // The circle is disabled if isDisabled is true
        circleView.isEnabled = !isDisabled
        // The frame's enabled flag follows the loading state only, while disabling is applied to
        // the circle, where the touch and click listeners live.
        isEnabled = !isLoading
        // Check if disabled
        if (isDisabled) {
            val textColor = ContextCompat.getColor(
                context,
                R.color.wp_DisabledButtonTextColor
            )
            val bgColor = ContextCompat.getColor(
                context,
                R.color.wp_DisabledButtonColor
            )
            backgroundColor = bgColor
            UiUtil.setDrawableColor(backgroundDrawable, backgroundColor)
            buttonTextView.setTextColor(textColor)
            // Set the icon color to the disabled text color
            val icon = iconView.drawable
            icon?.let { DrawableCompat.setTint(it, textColor) }
            // Set the progress bar tint to the disabled text color
            progressBar.indeterminateDrawable.setTint(textColor)
        } else {
            // Reset to the appropriate color based on the button's priority
            backgroundColor = when (buttonPriority) {
                ButtonPriority.PRIMARY -> toneColor
                ButtonPriority.SECONDARY -> Color.WHITE
                // TERTIARY gets transparent here, unlike applyColors, which leaves the background
                // unchanged; applyColors runs next and keeps this value.
                ButtonPriority.TERTIARY -> Color.TRANSPARENT
            }
            if (tonePendingWhileDisabled) {
                tonePendingWhileDisabled = false
                applyTone()
            } else {
                applyColors()
            }
        }
    }

    /**
     * Updates button appearance when loading state toggles.
     */
    private fun updateLoadingState() {
        // Disable / enable circleView
        circleView.isEnabled = !isLoading && !isDisabled
        isEnabled = !isLoading
        // Hide icon during loading
        iconView.visibility = if (isLoading) GONE else VISIBLE
        // Show progress
        progressBar.visibility = if (isLoading) VISIBLE else GONE
        invalidate()
    }

    /**
     * Updates the text width and height based on the current orientation.
     */
    private fun updateTextSize() {
        // The text box is 1.2 times the icon size along one axis only; for example a 40 px icon
        // gives a 48 px text width when vertical, or height when horizontal.
        val size = (iconSize * 1.2).toInt()
        buttonTextView.layoutParams.width =
            if (buttonOrientation == ButtonOrientation.VERTICAL) size else ViewGroup.LayoutParams.WRAP_CONTENT
        buttonTextView.layoutParams.height =
            if (buttonOrientation == ButtonOrientation.HORIZONTAL) size else ViewGroup.LayoutParams.WRAP_CONTENT
    }

    // Click Listener
    override fun setOnClickListener(listener: OnClickListener?) {
        // Set the click listener on the circle
        circleView.setOnClickListener(listener)
    }

    // Content Description
    @SuppressLint("GetContentDescriptionOverride")
    override fun getContentDescription(): CharSequence {
        // Content description is kept on the circle because it is the focusable, clickable part.
        return circleView.contentDescription ?: ""
    }

    override fun setContentDescription(contentDescription: CharSequence?) {
        circleView.contentDescription = contentDescription
    }

    // Set up the elevation and background color on touch
    private fun setupTouchListener() {
        circleView.setOnTouchListener { view, event ->
            handleTouch(this, view, event)
        }
    }

    private companion object {
        private fun handleTouch(
            button: ShortcutButton,
            view: View?,
            event: MotionEvent
        ): Boolean {
            val hitRect = Rect(button.circleView.left, button.circleView.top,
                button.circleView.right, button.circleView.bottom)
            // getHitRect overwrites the bounds passed to the Rect constructor, so the result is
            // the circle's hit rectangle in this button's coordinates, transform included.
            button.circleView.getHitRect(hitRect)
            // The event coordinates are relative to the circle, so they are offset by the circle's
            // position to compare them with the hit rectangle in parent coordinates; a touch counts
            // as pressed only when this holds.
            val shouldBeDown = hitRect.contains(event.x.toInt() + button.circleView.left,
                event.y.toInt() + button.circleView.top)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> if (shouldBeDown) {
                    // The pressed shade mixes 10% white into the current background; for example a
                    // black background becomes about 0xFF1A1A1A.
                    val pressedBackgroundColor = ColorUtils.blendARGB(
                        button.backgroundColor,
                        Color.WHITE,
                        0.1f
                    )
                    UiUtil.setDrawableColor(button.backgroundDrawable, pressedBackgroundColor)
                    button.circleView.elevation = button.pressedElevation
                    button.buttonTextView.paintFlags =
                        button.buttonTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                    button.invalidate()
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    if (view != null) {
                        // Restores the stored background color, so a press never alters
                        // backgroundColor itself.
                        UiUtil.setDrawableColor(button.backgroundDrawable, button.backgroundColor)
                        button.circleView.elevation = button.restingElevation
                        button.buttonTextView.paintFlags =
                            button.buttonTextView.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
                        if (shouldBeDown) {
                            // A release inside the circle fires both the circle's listener and any
                            // listener set on this view; clicks passed to setOnClickListener go to
                            // the circle, so callOnClick only reaches a listener set directly on
                            // this frame.
                            view.performClick()
                            button.callOnClick()
                        }
                    }
                    button.invalidate()
                }
            }
            // Returning true consumes the event; for touches judged outside the circle false is
            // returned, so the circle's own click handling still sees those events.
            return shouldBeDown
        }
    }
}
