package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.utilities.UiUtil

import java.lang.ref.WeakReference

import kotlin.math.abs
import kotlin.math.hypot

/**
 * A square shortcut button with an icon above its label text.
 *
 * Only the vertical orientation, primary and secondary priority and an icon placed before the text
 * are supported; unsupported settings log a warning. When a [RecyclerView] is given through
 * [setRecyclerView], touches on the button are also forwarded to it so that it can still scroll.
 */
class SquareShortcutButton : FrameLayout, IButton {

    /** Receives touches when this button sits inside a RecyclerView. */
    private var recyclerView: WeakReference<RecyclerView?> = WeakReference(null)

    /** Passed along when logging unsupported settings. */
    override var logStatementLock: Boolean = false

    /** The theme used to apply branded colors to this button. */
    override var theme: IPETheme? = ContextProvider.getCurrentTheme()
        set(value) {
            field = value
            applyTone()
        }
    private var disabled = false
    /** Set when a tone change was skipped while disabled, so it is applied once enabled again. */
    private var tonePendingWhileDisabled = false
    override var cornerRadius = 0f
        set(value) {
            field = value
            applyCornerRadius(value)
            invalidate()
        }
    override var iconSize: Int = resources.getDimensionPixelSize(R.dimen.wp_shortcut_button_icon_size)
        set(value) {
            field = value
            applyIconSize(value)
        }

    private lateinit var backgroundView: FrameLayout
    override lateinit var iconView: ImageLoaderImageView
    private lateinit var containerLayout: LinearLayout
    override lateinit var buttonTextView: TextView
    private var loading = false
    override var putIconAfterText = false
        set(value) {
            if (value)
                CoreButtonUtils.logIfEnabled(logStatementLock, "ButtonType SQUARE_SHORTCUT does not support putIconAfterText=true."
                )
            // The value is stored and applied even when unsupported, after the warning is logged.
            field = value
            applyTextOrientation()
        }
    private lateinit var backgroundDrawable: ShapeDrawable
    private var iconTextSpacing = 0
    override var buttonOrientation = ButtonOrientation.VERTICAL
        set(value) {
            field = value
            if (value == ButtonOrientation.HORIZONTAL)
                CoreButtonUtils.logIfEnabled(logStatementLock, "ButtonType SQUARE_SHORTCUT does not support ButtonOrientation.HORIZONTAL."
                )
        }
    override var buttonPriority = ButtonPriority.PRIMARY
        set(value) {
            field = value
            // The unsupported priority is still stored, but the tone is not reapplied, so the current
            // colors remain.
            if (value == ButtonPriority.TERTIARY) {
                CoreButtonUtils.logIfEnabled(logStatementLock, "ButtonType SQUARE_SHORTCUT does not support TERTIARY priority."
                )
                return
            }
            applyTone()
        }
    override var buttonTone = ButtonTone.POSITIVE
        set(value) {
            field = value
            applyTone()
        }
    private var loadingIndicator: ProgressBar = ProgressBar(context)

    private val restingElevation: Float = resources.getDimension(R.dimen.wp_square_shortcut_button_elevation)
    override var iconColor: Int? = null
        set(value) {
            field = value
            applyColors()
        }
    override var toneColor: Int = -1
        set(value) {
            field = value
            applyColors()
        }
    override var textColor: Int = -1
        set(value) {
            field = value
            applyColors()
        }

    private var backgroundColor: Int = -1
    private var pressedElevation = 0f

    // Manual touch forwarding state
    private var touchDownX = 0f
    private var touchDownY = 0f
    private var hasMoved = false
    private var touchSlop = 0f

    /* -- Constructors / Initialization -- */

    constructor(context: Context) : super(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
        : super(context, attrs, defStyleAttr)

    override var buttonTextSize: Float
        get() = buttonTextView.textSize
        set(value) = buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)

    init {
        // The layout must be inflated before the findViewById calls below can find the child
        // views.
        View.inflate(context, R.layout.wp_core_square_shortcut_button, this)
        clipChildren = false
        clipToPadding = false

        backgroundView = findViewById(R.id.wp_shortcut_background)!!
        iconView = findViewById(R.id.wp_shortcut_icon)!!
        buttonTextView = findViewById(R.id.wp_shortcut_text)!!
        containerLayout = findViewById(R.id.containing_linear_layout)!!

        backgroundDrawable = ShapeDrawable()
        // backgroundColor starts at -1, which as an ARGB int is opaque white.
        UiUtil.setDrawableColor(backgroundDrawable, backgroundColor)
        backgroundView.background = backgroundDrawable

        // Fall back to the application's theme when none is available
        if (theme == null) {
            val componentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IApplicationComponentAPI::class.java)
            if (componentAPI != null) theme = componentAPI.getCurrentTheme()
        }

        CoreButtonUtils.hideLoadingIndicator(loadingIndicator)
        backgroundView.addView(loadingIndicator)

        iconSize = resources.getDimensionPixelSize(R.dimen.wp_shortcut_button_icon_size)
        buttonTextSize = resources.getDimension(R.dimen.wp_shortcut_button_text_size)

        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The outline reads the cornerRadius field, which the 8 dp radius set during init
                // and setCornerRadius change together with the background drawable.
                outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
            }
        }

        // The slop is given in dp and converted to pixels, so it is compared against event
        // coordinates in the same unit.
        touchSlop = UiUtil.dpToPx(context, 48f)
        // applyTone runs last because it needs the theme, the drawable and the loading indicator
        // set up above.
        cornerRadius = UiUtil.dpToPx(context, 8f)
        applyTone()
    }

    private fun applyCornerRadius(radius: Float) {
        val shape = RoundRectShape(
            floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius),
            null, null)
        backgroundDrawable.shape = shape
    }

    private fun applyIconSize(iconSize: Int) {
        iconView.layoutParams.width = iconSize
        iconView.layoutParams.height = iconSize
    }

    /** Applies the appropriate colors to the button background, text, and icon. */
    private fun applyColors() {
        when (buttonPriority) {
            ButtonPriority.PRIMARY -> {
                backgroundColor = toneColor
            }
            ButtonPriority.SECONDARY -> {
                backgroundColor = Color.WHITE
            }
            ButtonPriority.TERTIARY -> {
                // The background color is left as it is.
            }
        }
        UiUtil.setDrawableColor(backgroundDrawable, backgroundColor)
        buttonTextView.setTextColor(textColor)

        val drawable = iconView.drawable
        // Only an icon that already has a drawable is tinted. An icon loaded later stays untinted
        // until applyColors runs again, for example through tintIcon(true).
        if (drawable != null && iconColor != null) {
            DrawableCompat.setTint(drawable, iconColor!!)
        }

        val indeterminateDrawable = loadingIndicator.indeterminateDrawable
        // When no icon color is set, the loading indicator uses the text color.
        indeterminateDrawable.setTint(iconColor ?: textColor)
    }

    /** Applies the current orientation and icon placement to the label. */
    private fun applyTextOrientation() {
        CoreButtonUtils.applyTextPadding(buttonOrientation, buttonTextView, putIconAfterText, iconTextSpacing)
        invalidate()
    }

    /** Applies the current tone to this button. */
    private fun applyTone() {
        // While disabled, tone colors are not applied, so the disabled colors stay in place.
        // applyDisabledState applies the skipped tone once the button is enabled again.
        if (isDisabled) {
            tonePendingWhileDisabled = true
            return
        }

        when (buttonTone) {
            ButtonTone.POSITIVE -> {
                // The POSITIVE and NEUTRAL branches dereference the theme directly, so a theme
                // must be set before this tone is applied.
                toneColor = theme!!.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR)
                textColor = Color.BLACK
                // On a primary button the icon uses the branded text color against the tone
                // background. Otherwise it takes the tone color itself, which shows against the
                // white secondary background.
                iconColor = if (buttonPriority == ButtonPriority.PRIMARY) theme!!.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR) else toneColor
            }

            ButtonTone.NEGATIVE -> {
                toneColor = theme?.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR) ?: Color.WHITE
                textColor = Color.BLACK
                iconColor = if (buttonPriority == ButtonPriority.PRIMARY) theme!!.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_BUTTON_TEXT_COLOR) else toneColor
            }

            ButtonTone.NEUTRAL -> {
                toneColor = theme!!.getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR)
                textColor = Color.BLACK
                iconColor = if (buttonPriority == ButtonPriority.PRIMARY) theme!!.getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR) else toneColor
            }

            ButtonTone.CUSTOM -> {
                // A custom tone clears the icon color and any tint on the icon drawable
                iconColor = null
                iconView.drawable?.setTintList(null)
            }
        }

        applyColors()
    }

    /** Forwards a [MotionEvent] to [recyclerDelegateView], offset by the difference between this
     * view's and the RecyclerView's screen positions, so that scrolling continues to work even when
     * the user's finger is directly over this button. */
    private fun forwardTouchToRecycler(recyclerDelegateView: RecyclerView, event: MotionEvent) {
        val recyclerLocation = IntArray(2)
        recyclerDelegateView.getLocationOnScreen(recyclerLocation)
        val shortcutLocation = IntArray(2)
        getLocationOnScreen(shortcutLocation)
        // The copy is offset so that the original event reaches super.onTouchEvent with its own
        // coordinates unchanged.
        val offsetEvent = MotionEvent.obtain(event)
        // This turns coordinates local to this button into coordinates local to the RecyclerView.
        // For example, with the button at screen (100, 300), the RecyclerView at (0, 200) and a
        // touch at (10, 20), the RecyclerView receives (110, 120).
        offsetEvent.offsetLocation(
            (shortcutLocation[0] - recyclerLocation[0]).toFloat(),
            (shortcutLocation[1] - recyclerLocation[1]).toFloat()
        )
        recyclerDelegateView.dispatchTouchEvent(offsetEvent)
        offsetEvent.recycle()
    }

    /** Applies the current disabled state to this button. */
    private fun applyDisabledState() {
        backgroundView.isEnabled = !isDisabled
        // The button is clickable only when it is neither disabled nor loading.
        isEnabled = !isDisabled && !isLoading

        if (isDisabled) {
            val disabledTextColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonTextColor)
            // The disabled button color fills the background, while the disabled text color tints
            // the text, the icon and the indicator.
            val disabledIconColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonColor)

            backgroundColor = disabledIconColor
            UiUtil.setDrawableColor(backgroundDrawable, backgroundColor)

            buttonTextView.setTextColor(disabledTextColor)

            val drawable = iconView.drawable
            if (drawable != null)
                DrawableCompat.setTint(drawable, disabledTextColor)
            loadingIndicator.indeterminateDrawable.setTint(disabledTextColor)
        } else when (buttonPriority) {
            // backgroundColor is set again before applyColors because disabling overwrote it. For
            // TERTIARY, applyColors keeps the transparent value set here.
            ButtonPriority.PRIMARY -> { backgroundColor = toneColor; applyColors() }
            ButtonPriority.SECONDARY -> { backgroundColor = Color.WHITE; applyColors() }
            ButtonPriority.TERTIARY -> { backgroundColor = Color.TRANSPARENT; applyColors() }
        }
        // A tone, priority or theme change skipped while disabled is applied now.
        if (!isDisabled && tonePendingWhileDisabled) {
            tonePendingWhileDisabled = false
            applyTone()
        }
    }

    /** Applies the current loading state to this button. */
    private fun applyLoadingState() {
        backgroundView.isEnabled = !isDisabled && !isLoading
        // Leaving the loading state re-enables the button only if it is not disabled.
        isEnabled = !isDisabled && !isLoading

        // The indicator takes the icon's place while loading, and the label stays visible.
        iconView.visibility = if (isLoading) View.GONE else View.VISIBLE
        loadingIndicator.visibility = if (isLoading) View.VISIBLE else View.GONE

        invalidate()
    }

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

    override fun tintIcon(shouldTintIcon: Boolean) {
        if (shouldTintIcon)
            applyColors()
    }

    override var buttonText: String
        get() = buttonTextView.text.toString()
        set(value) {
            buttonTextView.text = value
        }

    override var cornerRadii: FloatArray
        get() = FloatArray(0)
        set(value) = CoreButtonUtils.logIfEnabled(logStatementLock,
            "ButtonType SQUARE_SHORTCUT does not support setting corner radii."
        )

    override val textIsEllipsized: Boolean get() {
        // The layout is null until the text has been laid out, so ellipsis cannot be known yet.
        if (buttonTextView.layout == null)
            return false
        // Only the last line is checked, because that is where a maxLines limit ellipsizes.
        return buttonTextView.layout.getEllipsisCount(buttonTextView.lineCount - 1) > 0
    }

    override val textIsMultiline: Boolean get() = buttonTextView.lineCount > 1

    /**
     * Tracks whether the finger has moved beyond the touch slop and, when a RecyclerView is set,
     * forwards every touch event to it.
     */
    override fun onTouchEvent(event: MotionEvent) : Boolean {
        // Without a RecyclerView the button handles touches the normal way, with no slop tracking
        // and no forwarding.
        val parentRecyclerView = recyclerView.get() ?: return super.onTouchEvent(event)

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                hasMoved = false
                touchDownX = event.x
                touchDownY = event.y
            }

            MotionEvent.ACTION_MOVE -> {
                // This measures straight-line distance from the down point. A move of 30 px across
                // and 40 px down is 50 px, which counts as moved when the slop works out to 48 px.
                if (hypot(abs(event.x - touchDownX).toDouble(),
                          abs(event.y - touchDownY).toDouble()) > touchSlop) {
                    hasMoved = true
                }
            }
        }

        // Every action, including ACTION_DOWN, is forwarded so that the RecyclerView sees a
        // complete gesture and can begin scrolling from it.
        forwardTouchToRecycler(parentRecyclerView, event)
        return super.onTouchEvent(event)
    }

    // if slop threshold is exceeded, ignore ACTION_UP
    override fun performClick(): Boolean {
        // The flag is cleared so that only the gesture that moved is swallowed and the next tap
        // clicks normally.
        if (hasMoved) {
            hasMoved = false
            return false
        }
        return super.performClick()
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        super.setLayoutParams(params)
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        if (pressed) {
            // While pressed, the background is blended a tenth of the way toward white. Releasing
            // restores backgroundColor, so any color change must go through backgroundColor to
            // survive a press.
            UiUtil.setDrawableColor(backgroundDrawable, ColorUtils.blendARGB(backgroundColor, Color.WHITE, 0.1f))
            backgroundView.elevation = pressedElevation
            buttonTextView.paintFlags = buttonTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            invalidate()
        } else {
            UiUtil.setDrawableColor(backgroundDrawable, backgroundColor)
            backgroundView.elevation = restingElevation
            buttonTextView.paintFlags = buttonTextView.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
            invalidate()
        }
    }

    fun setRecyclerView(view: RecyclerView?) {
        // A weak reference keeps this button from holding the RecyclerView alive after it is gone.
        recyclerView = WeakReference(view)
    }

}
