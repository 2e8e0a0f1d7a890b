package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.ColorInt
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

class EmbeddedInputButton : FrameLayout, IButton {

    private var textIsEllipsizedFlag: Boolean = false
    private var textIsMultilineFlag: Boolean = false

    /**
     * The internal lock for log statements on this button.
     */
    override var logStatementLock: Boolean = false

    /**
     * The internal [FrameLayout] of this button.
     */
    private lateinit var background: FrameLayout

    /**
     * The internal [ShapeDrawable] of this button.
     */
    private lateinit var backgroundDrawable: ShapeDrawable

    /**
     * The background color of this internal button.
     */
    @ColorInt
    private var backgroundColor: Int = Color.WHITE

    /**
     * The [ProgressBar] in the center of the button that is displayed when button is loading.
     */
    private var progressBar: ProgressBar = ProgressBar(context)

    /**
     * Internal icon [ImageLoaderImageView] of this button.
     */
    override lateinit var iconView: ImageLoaderImageView

    /**
     * Internal flag to check if this button disabled.
     */
    private var disabled: Boolean = false

    /**
     * Internal flag to check if if this button is loading.
     */
    private var loading: Boolean = false

    /**
     * Set when a tone change was skipped while disabled, so it is applied once enabled again.
     */
    private var tonePendingWhileDisabled: Boolean = false

    /**
     * The corner radius of this button.
     */
    override var cornerRadius: Float = 0.0f
        set(value) {
            field = value
            cornerRadii = floatArrayOf(
                value,
                value,
                value,
                value,
                value,
                value,
                value,
                value
            )
            invalidate()
        }

    /**
     * The corner radii of this button.
     */
    override var cornerRadii: FloatArray = FloatArray(0)
        set(value) {
            field = value
            setCornerRadiiShape(value)
            invalidate()
        }

    /**
     * The tone color of this internal button.
     */
    @ColorInt
    override var toneColor: Int = Color.WHITE
        set(value) {
            field = value
            applyColors()
        }

    /**
     * The internal theme of this button.
     * @suppress
     */
    override var theme: IPETheme? = ContextProvider.getCurrentTheme()
        set(value) {
            field = value
            applyTone()
        }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.wp_core_embedded_input_button, this)

        // Fetching the inflated views and making the drawable field
        background = findViewById(R.id.wp_button_background)!!
        iconView = findViewById(R.id.wp_button_icon)!!
        backgroundDrawable = ShapeDrawable()
        UiUtil.setDrawableColor(backgroundDrawable, backgroundColor)

        background.background = backgroundDrawable

        if (theme == null) {
            val appAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IApplicationComponentAPI::class.java)
            appAPI?.let {
                theme = it.getCurrentTheme()
            }
        }

        CoreButtonUtils.hideLoadingIndicator(progressBar)
        background.addView(progressBar)
        iconSize = resources.getDimensionPixelSize(R.dimen.wp_shortcut_button_icon_size)

        // Setting the internal corner radius of this button.
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
            }
        }

        //Setting the default corner radii of this button.
        val cornerRadius = UiUtil.dpToPx(context, 4f)
        val defaultCornerRadii =
            floatArrayOf(
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius
            )
        setCornerRadiiShape(defaultCornerRadii)
        this.cornerRadius = cornerRadius

        applyTone()
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Sets the corner radii and button shape to the desired shape.
     *
     * @param radii The desired corner radii.
     */
    private fun setCornerRadiiShape(radii: FloatArray) {
        val shape = RoundRectShape(radii, null, null)
        backgroundDrawable.shape = shape
    }

    /**
     * Set the layout parameters of the iconView to the desired iconSize.
     *
     * @param iconSize The desired icon size.
     */
    private fun setIconLayoutSize(iconSize: Int) {
        iconView.layoutParams.width = iconSize
        iconView.layoutParams.height = iconSize
    }

    /**
     * Update the colors of the internal button based on the priority parameters.
     */
    private fun applyColors() {
        when (buttonPriority) {
            ButtonPriority.PRIMARY -> backgroundColor = toneColor
            ButtonPriority.SECONDARY -> backgroundColor = Color.WHITE
            ButtonPriority.TERTIARY -> {
            }
        }

        UiUtil.setDrawableColor(backgroundDrawable, backgroundColor)
        iconView.drawable?.let {
            iconColor?.let { iconColor ->
                DrawableCompat.setTint(it, iconColor)
            }
        }
        progressBar.indeterminateDrawable.setTint(iconColor ?: Color.WHITE)
    }

    /**
     * Update the tone color based on the tone parameter.
     */
    private fun applyTone() {
        if(isDisabled) {
            tonePendingWhileDisabled = true
            return
        }

        when (buttonTone) {
            ButtonTone.POSITIVE -> {
                toneColor = theme?.getBrandedColor(
                    context, IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR
                )!!
                iconColor = if (buttonPriority == ButtonPriority.PRIMARY) {
                    theme?.getBrandedColor(
                        context, IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR
                    )!!
                } else {
                    toneColor
                }
            }
            ButtonTone.NEGATIVE -> {
                toneColor = theme?.getBrandedColor(
                    context, IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR
                ) ?: Color.WHITE
                iconColor = if (buttonPriority == ButtonPriority.PRIMARY) {
                    theme?.getBrandedColor(
                        context, IPETheme.BrandedColor.NEGATIVE_BUTTON_TEXT_COLOR
                    )!!
                } else {
                    toneColor
                }
            }
            ButtonTone.NEUTRAL -> {
                toneColor = theme?.getBrandedColor(
                    context, IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR
                )!!
                iconColor = if (buttonPriority == ButtonPriority.PRIMARY) {
                    theme?.getBrandedColor(
                        context, IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR
                    )!!
                } else {
                    toneColor
                }
            }
            ButtonTone.CUSTOM -> {
                iconColor = null
                iconView.drawable?.setTintList(null)
            }
        }

        applyColors()
    }

    /**
     * Update the state of this button based on the disabled state.
     */
    private fun applyDisabledState() {
        background.isEnabled = !isDisabled
        isEnabled = !isDisabled && !isLoading

        if (isDisabled) {
            val iconColor: Int = ContextCompat.getColor(context, R.color.wp_DisabledButtonTextColor)

            backgroundColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonColor)
            UiUtil.setDrawableColor(backgroundDrawable, backgroundColor)

            iconView.drawable?.let {
                DrawableCompat.setTint(it, iconColor)
            }
            progressBar.indeterminateDrawable.setTint(iconColor)

        } else {
            backgroundColor = when (buttonPriority) {
                ButtonPriority.PRIMARY -> toneColor
                ButtonPriority.SECONDARY -> Color.WHITE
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
     * Update the state of this button based on the loading state.
     */
    private fun applyLoadingState() {
        background.isEnabled = !isDisabled && !isLoading
        isEnabled = !isDisabled && !isLoading
        iconView.visibility = if (isLoading) View.GONE else View.VISIBLE
        progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE

        invalidate()
    }

    // region IButton implementations
    override var isLoading: Boolean
        get() = loading
        set(value) {
            loading = value
            applyLoadingState()
        }

    override var isDisabled: Boolean
        get() = disabled
        set(value) {
            disabled = value
            applyDisabledState()
        }

    override var textColor: Int
        get() = Color.WHITE
        set(value) {
            CoreButtonUtils.logIfEnabled(logStatementLock, "ButtonType EMBEDDED_INPUT does not support textColor.")
        }

    override fun tintIcon(shouldTintIcon: Boolean) {
        if (shouldTintIcon) {
            applyColors()
        }
    }

    override var buttonOrientation: ButtonOrientation
        get() = ButtonOrientation.VERTICAL
        set(value) {
            CoreButtonUtils.logIfEnabled(logStatementLock, "ButtonType EMBEDDED_INPUT does not support ButtonOrientation")
        }

    override var buttonPriority: ButtonPriority = ButtonPriority.PRIMARY
        set(value) {
            field = value
            if (value == ButtonPriority.TERTIARY) {
                CoreButtonUtils.logIfEnabled(logStatementLock, "ButtonType EMBEDDED_INPUT does not support TERTIARY priority.")
                return
            }
            applyTone()
        }

    override var buttonText: String
        get() = ""
        set(value) {
            CoreButtonUtils.logIfEnabled(logStatementLock, "ButtonType EMBEDDED_INPUT does not support buttonText.")
        }

    override var buttonTextSize: Float // Return 0.0f for EmbeddedInputButton
        get() = 0.0f // EmbeddedInputButton doesn't need to store unsupported property
        set(value) {
            // EmbeddedInputButton doesn't support text size, ignore the "set"
            CoreButtonUtils.logIfEnabled(logStatementLock, "ButtonType EMBEDDED_INPUT does not support buttonTextSize.")
        }

    override var buttonTextView: TextView
        get() = TextView(context)
        set(value) {
            CoreButtonUtils.logIfEnabled(logStatementLock, "ButtonType EMBEDDED_INPUT does not support buttonTextView.")
        }

    override var buttonTone: ButtonTone = ButtonTone.POSITIVE
        set(value) {
            field = value
            applyTone()
        }

    override var iconColor: Int? = null
        set(value) {
            field = value
            applyColors()
        }

    override var iconSize: Int = resources.getDimensionPixelSize(R.dimen.wp_shortcut_button_icon_size)
        set(value) {
            field = value
            setIconLayoutSize(value)
        }

    override var putIconAfterText: Boolean
        get() = false // EmbeddedInputButton doesn't need to store unsupported property
        set(value) {
            // EmbeddedInputButton doesn't support putIconAfterText, ignore the "set"
            CoreButtonUtils.logIfEnabled(logStatementLock, "ButtonType EMBEDDED_INPUT does not support putIconAfterText.")
        }

    override val textIsMultiline: Boolean
        get() = textIsMultilineFlag

    override val textIsEllipsized: Boolean
        get() = textIsEllipsizedFlag

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        super.setLayoutParams(params)
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        if (pressed) {
            // Blends 10% white into the background color while pressed.
            val colorDark = ColorUtils.blendARGB(backgroundColor, Color.WHITE, 0.1f)
            UiUtil.setDrawableColor(backgroundDrawable, colorDark)
            invalidate()
        } else {
            UiUtil.setDrawableColor(backgroundDrawable, backgroundColor)
            invalidate()
        }
    }
}
