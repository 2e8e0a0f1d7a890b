/*
 * Draws a button whose visible area shrinks from its full measured width down to a square holding
 * only its icon, driven by an animation progress between 0 and 1. Scroll listeners on a
 * RecyclerView, ScrollView or NestedScrollView call updateExpansionForScroll, which starts expand
 * or collapse; the animator feeds each value through setAnimation into updateGeometry, which
 * recomputes bounds and corner radius. onDraw, the outline provider and the touch handler all read
 * that shared bounds rectangle. Colors flow from tone, priority and theme through applyTone into
 * applyTintColors. While disabled, applyTone is deferred until applyDisabledState re-enables the
 * button.
 */
package com.brivitra.patientengagement.core.ui.buttons

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import com.brivitra.patientengagement.core.utilities.UiUtil

/**
 * A button that collapses down to its icon while content is scrolled and expands again
 * once scrolling returns to the top.
 */
class StandardButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), IButton {
    /** The orientation of the icon relative to the text */
    override var buttonOrientation: ButtonOrientation = ButtonOrientation.HORIZONTAL
        set(value) {
            // The layout is rebuilt on every change, and the call is told whether the icon
            // currently has a drawable so an empty icon gets no spacing.
            field = value
            CoreButtonUtils.configureOrientation(
                containerLayout,
                buttonOrientation,
                buttonTextView,
                iconView.drawable != null,
                putIconAfterText,
                halfPadding
            )
        }

    /** The priority of the button determines how the color is used **/
    override var buttonPriority: ButtonPriority = ButtonPriority.PRIMARY
        set(value) {
            // Text color depends on priority as well as tone, so a priority change re-derives all
            // colors rather than only the fill.
            field = value
            applyTone()
        }

    /** The tone of the button determines its default color and secondary color **/
    override var buttonTone: ButtonTone = ButtonTone.POSITIVE
        set(value) {
            field = value
            applyTone()
        }

    /** Passed to [CoreButtonUtils] when logging warnings */
    override var logStatementLock = false

    /**
     * halfPadding spaces icon and text inside the container; doublePadding is the outer padding,
     * halved vertically and, when collapsed, on every side.
     */
    private val halfPadding = resources.getDimensionPixelSize(R.dimen.wp_general_padding_half)
    private val doublePadding = resources.getDimensionPixelSize(R.dimen.wp_general_padding_double)

    /**
     * Set at the moment expand or collapse starts, not when the animation ends, so it gives the
     * target state while animationProgress holds the drawn state.
     */
    private var expanded = true

    /**
     * Pixels the whole view moves down while a primary button is pressed.
     */
    private val pressOffset = 2f
    private val animationDuration: Long = 300
    private val animationStartDelay: Long = 50
    /**
     * The part of the measured area the button currently occupies; recomputed by updateGeometry
     * and used for drawing, the outline and touch hit-testing.
     */
    private val bounds = Rect()
    private val loadingIndicator: ProgressBar = ProgressBar(context)
    private val primaryPaint = Paint()
    private val strokePaint = Paint()
    /**
     * Width of the secondary button border at rest; pressedStrokeWidth replaces it while the
     * button is held down.
     */
    private val strokeWidth: Float =  UiUtil.dpToPx(context, 2f)
    private val pressedStrokeWidth: Float = UiUtil.dpToPx(context, 3f)

    private val containerLayout: LinearLayout
    override val buttonTextView: TextView
    override val iconView: ImageLoaderImageView

    private var rightToLeft: Boolean = false
    /**
     * 1 means fully expanded and 0 means collapsed to a square of the button's height.
     */
    private var animationProgress = 0f
    /**
     * Radius actually used for drawing and the outline, derived from animationProgress in
     * updateGeometry.
     */
    private var cornerRadiusPx: Float = 0f
    /**
     * Kept so a later setScrollView call can unregister the previous listener first.
     */
    private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null

    override var isLoading: Boolean = false
        set(value) {
            // The content container and the indicator swap visibility, and the button stays
            // disabled while loading; when loading ends it is enabled again only if isDisabled is
            // false.
            field = value
            containerLayout.visibility = if (field) View.GONE else View.VISIBLE
            isEnabled = !field && !isDisabled
            if (field) {
                // The indicator takes the container's size before the container is measured as
                // gone, so the button keeps the same footprint while loading.
                CoreButtonUtils.matchSizeTo(loadingIndicator, containerLayout)
                invalidate()
            }
            loadingIndicator.visibility = if (field) View.VISIBLE else View.GONE
        }

    override var isDisabled: Boolean = false
        set(value) {
            field = value
            applyDisabledState()
        }
    /**
     * Set when applyTone is skipped because the button is disabled, so that re-enabling replays
     * the full tone calculation.
     */
    private var tonePendingWhileDisabled = false
    /**
     * Painted across the canvas in onDraw; the touch handler swaps it for a pressed shade and
     * restores it on release.
     */
    private var fillColor = Color.WHITE

    /**
     * Main color of the button.
     */
    override var toneColor: Int = Color.WHITE
        set(value) {
            // Each color setter re-runs applyTintColors, so applyTone setting three colors in a
            // row repaints three times.
            field = value
            applyTintColors()
        }

    /**
     * Default color for this button's text.
     */
    override var textColor: Int = Color.WHITE
        set(value) {
            field = value
            applyTintColors()
        }

    /**
     * Tint for [iconView]. When null the icon is left untinted and the loading indicator
     * uses [textColor].
     */
    override var iconColor: Int? = null
        set(value) {
            // Null leaves an existing icon tint as it is, and the loading indicator then falls
            // back to textColor.
            field = value
            applyTintColors()
        }

    /**
     * Radius of every corner of this button, measured in pixels.
     */
    override var cornerRadius: Float = resources.getDimension(R.dimen.wp_general_button_corner_radius)
        set(cornerRadius) {
            // cornerRadiusPx picks up this value only on the next updateGeometry, and only while
            // the progress is at least 0.95.
            field = cornerRadius
            invalidate()
        }

    /**
     * Names the IPETheme that handles the button style
     */
    override var theme: IPETheme? = ContextProvider.getTheme()
        set(theme) {
            // A new theme can supply different branded colors, so the tone is recomputed.
            field = theme
            applyTone()
        }

    /**
     * Sets the RecyclerView for notifying about scrolling
     */
    fun setRecyclerView(recyclerView: RecyclerView?) {
        // With touch exploration on, no listener is added and the button stays expanded, so its
        // text remains available.
        if (!AccessibilityUtil.isTouchExplorationEnabled(context) && recyclerView != null) {
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // dy is the change since the last callback and the computed offset is the
                    // absolute distance from the top.
                    updateExpansionForScroll(dy, recyclerView.computeVerticalScrollOffset())
                }
            })
        }
    }

    /**
     * Sets the ScrollView for notifying about scrolling
     */
    fun setScrollView(scrollView: ScrollView?) {
        if (!AccessibilityUtil.isTouchExplorationEnabled(context) && scrollView != null) {
            // Removal uses this scroll view's observer, so calling again with the same view
            // replaces the listener instead of adding a second one.
            scrollListener?.let { scrollView.viewTreeObserver.removeOnScrollChangedListener(it) }
            scrollListener = ViewTreeObserver.OnScrollChangedListener { syncWithScrollView(this, scrollView) }
            scrollView.viewTreeObserver.addOnScrollChangedListener(scrollListener)
        }
    }

    /**
     * Sets the NestedScrollView for notifying about scrolling
     */
    fun setScrollView(scrollView: NestedScrollView?) {
        if (!AccessibilityUtil.isTouchExplorationEnabled(context) && scrollView != null) {
            scrollListener?.let { scrollView.viewTreeObserver.removeOnScrollChangedListener(it) }
            scrollListener = ViewTreeObserver.OnScrollChangedListener { syncWithNestedScrollView(this, scrollView) }
            scrollView.viewTreeObserver.addOnScrollChangedListener(scrollListener)
        }
    }

    /**
     * The text size the button.
     */
    override var buttonTextSize: Float
        get() = buttonTextView.textSize
        set(value) {
            // Set in pixels to match the getter, which reports textSize in pixels, so reading and
            // writing back keeps the size unchanged.
            buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
        }

    /**
     * The size of the image view [this] instance is using.
     */
    override var iconSize: Int
        get() = iconView.layoutParams.width
        set(value) {
            // Both dimensions are set so the icon is square; the getter reports only the width.
            iconView.layoutParams.width = value
            iconView.layoutParams.height = value
        }

    init {
        // Inflation must come first because the lookups below and every property setter depend on
        // these child views; the !! throws if the layout lacks an id.
        View.inflate(context, R.layout.wp_core_standard_button, this)
        containerLayout = findViewById(R.id.containing_linear_layout)!!
        buttonTextView = findViewById(R.id.button_text_view)!!
        iconView = findViewById(R.id.icon_view)!!

        // Expanded padding: double horizontally, single vertically; onDraw reapplies this or a
        // smaller collapsed padding on each frame.
        setPadding(doublePadding, doublePadding / 2, doublePadding, doublePadding / 2)

        // Assigning theme goes through its setter, so a theme found here immediately triggers
        // applyTone.
        if(theme == null) {
            val componentAPI = ComponentAPIProvider.getInstance().getComponentAPI(
                ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java)
            if (componentAPI != null) {
                theme = componentAPI.getCurrentTheme()
            }
        }

        CoreButtonUtils.hideLoadingIndicator(loadingIndicator)
        // The indicator is added after the inflated content as a sibling of the container and
        // starts hidden.
        addView(loadingIndicator)

        // The icon stays hidden until tintIcon finds it has a drawable.
        iconView.visibility = View.GONE

        iconSize = resources.getDimensionPixelSize(R.dimen.wp_standard_button_image_size)
        buttonTextSize = resources.getDimension(R.dimen.wp_standard_button_text_size)
        // Property initializers do not run setters, so the default tone and priority colors are
        // applied explicitly here.
        applyTone()
        attachTouchListener()

        background = GradientDrawable()

        rightToLeft = context.resources.getBoolean(R.bool.wp_is_right_to_left)

        strokePaint.isAntiAlias = true
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = strokeWidth

        // The outline follows the current bounds with cornerRadiusPx, and clipToOutline confines
        // all drawing, including the full-canvas fill in onDraw, to that rounded shape.
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(
                    bounds.left,
                    bounds.top,
                    bounds.right,
                    bounds.bottom,
                    cornerRadiusPx
                )
            }
        }
        clipToOutline = true
        expanded = true
        // No size is measured yet, so bounds stay empty and the outline is not refreshed;
        // onMeasure recomputes the geometry once a size exists.
        applyAnimationProgress(1f, false)
    }

    companion object {
        private fun syncWithScrollView(button: StandardButton, view: ScrollView) {
            // scrollY is passed as both change and absolute position, so any position below the
            // top counts as scrolling down.
            button.updateExpansionForScroll(view.scrollY, view.scrollY)
        }

        private fun syncWithNestedScrollView(button: StandardButton, view: NestedScrollView) {
            button.updateExpansionForScroll(view.scrollY, view.scrollY)
        }

        /**
         * Returns true only for events inside bounds, so touches in the area uncovered by
         * collapsing pass through to views behind the button.
         */
        private fun handleTouch(button: StandardButton, view: View?, event: MotionEvent): Boolean {
            when (event.action) {
                // Only a press inside bounds shows the pressed look; a press outside still gets
                // the release reset below.
                MotionEvent.ACTION_DOWN -> if (button.bounds.contains(event.x.toInt(), event.y.toInt())) {
                    when (button.buttonPriority) {
                        ButtonPriority.PRIMARY -> {
                            // Example: a tone color blended 20% toward black gives the darker
                            // pressed fill, the same shade primaryPaint uses for the bottom strip.
                            button.fillColor = ColorUtils.blendARGB(button.toneColor, Color.BLACK, 0.2f)
                            if (button.expanded) {
                                button.translationY = button.translationY + button.pressOffset
                            }
                        }
                        ButtonPriority.SECONDARY -> {
                            // Secondary and tertiary presses use a 90% blend toward white, a light
                            // wash of the tone color.
                            button.fillColor = ColorUtils.blendARGB(button.toneColor, Color.WHITE, 0.9f)
                            button.strokePaint.strokeWidth = button.pressedStrokeWidth
                        }
                        ButtonPriority.TERTIARY -> {
                            button.strokePaint.color = button.toneColor
                            button.fillColor = ColorUtils.blendARGB(button.toneColor, Color.WHITE, 0.9f)
                            button.buttonTextView.paintFlags = button.buttonTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                        }
                    }
                    button.invalidate()
                }
                MotionEvent.ACTION_MOVE -> {}
                // Release and cancel restore the resting look that applyTintColors would set for
                // each priority.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    when (button.buttonPriority) {
                        ButtonPriority.PRIMARY -> {
                            if (button.expanded) {
                                button.translationY = button.translationY - button.pressOffset
                            }
                            button.fillColor = button.toneColor
                        }
                        ButtonPriority.SECONDARY -> {
                            button.fillColor = Color.WHITE
                            button.strokePaint.strokeWidth = button.strokeWidth
                        }
                        ButtonPriority.TERTIARY -> {
                            button.fillColor = Color.TRANSPARENT
                            button.strokePaint.color = Color.TRANSPARENT
                            button.buttonTextView.paintFlags =
                                button.buttonTextView.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
                        }
                    }
                    button.invalidate()
                    // A click fires only when the finger lifts inside bounds and the gesture was
                    // not cancelled.
                    if (view != null && button.bounds.contains(event.x.toInt(), event.y.toInt())
                        && event.action != MotionEvent.ACTION_CANCEL) {
                        view.performClick()
                    }
                }
            }

            return button.bounds.contains(event.x.toInt(), event.y.toInt())
        }
    }

    private fun applyTone() {
        // A disabled button keeps its disabled colors; tone changes made while disabled are
        // applied once applyDisabledState runs applyTone again.
        if (isDisabled) {
            tonePendingWhileDisabled = true
            return
        }

        // For each tone the fill comes from the theme; text and icon use the theme's text color
        // for primary buttons and the tone color itself otherwise.
        when (buttonTone) {
            ButtonTone.POSITIVE -> {
                // The fixed color applies when there is no theme or the theme returns null for
                // this entry.
                toneColor = theme?.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR)
                    ?: Color.parseColor("#09aa71")

                textColor = if(buttonPriority == ButtonPriority.PRIMARY){
                    theme?.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR)
                        ?: Color.parseColor("#ffffff")
                } else {
                    toneColor
                }

                iconColor = textColor
            }
            ButtonTone.NEGATIVE -> {
                toneColor = theme?.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR)
                    ?: Color.parseColor("#d75e56")

                textColor = if(buttonPriority == ButtonPriority.PRIMARY){
                    theme?.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_BUTTON_TEXT_COLOR)
                        ?: Color.parseColor("#ffffff")
                } else {
                    toneColor
                }

                iconColor = textColor
            }
            ButtonTone.NEUTRAL -> {
                toneColor = theme?.getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR)
                    ?: Color.parseColor("#0091ea")

                textColor = if(buttonPriority == ButtonPriority.PRIMARY){
                    theme?.getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR)
                        ?: Color.parseColor("#ffffff")
                } else {
                    toneColor
                }

                iconColor = textColor
            }
            // Custom tone leaves toneColor and textColor as the caller set them and only clears
            // the icon tint.
            ButtonTone.CUSTOM -> {
                iconColor = null
                iconView.drawable?.setTintList(null)
            }
        }

        // Repaints with the final colors even when no setter above ran, as in the custom case.
        applyTintColors()
    }
    /**
     * Maps priority to fill and stroke, then tints text, icon and indicator; it does not check
     * isDisabled.
     */
    private fun applyTintColors() {
        when (buttonPriority) {
            ButtonPriority.PRIMARY -> {
                fillColor = toneColor
                // primaryPaint draws the darker strip along the bottom edge in onDraw.
                primaryPaint.color = ColorUtils.blendARGB(toneColor, Color.BLACK, 0.2f)
            }
            ButtonPriority.SECONDARY -> {
                fillColor = Color.WHITE
                strokePaint.color = toneColor
            }
            ButtonPriority.TERTIARY -> {
                fillColor = Color.TRANSPARENT
                strokePaint.color = Color.TRANSPARENT
            }
        }

        buttonTextView.setTextColor(textColor)
        val tint = iconColor
        val icon = iconView.drawable
        if (icon != null && tint != null) {
            DrawableCompat.setTint(icon, tint)
        }
        // Unlike the icon, the indicator is always tinted, falling back to the text color when
        // iconColor is null.
        loadingIndicator.indeterminateDrawable.setTint(iconColor ?: textColor)
        invalidate()
    }

    private fun animateProgress(startAt: Float, endAt: Float) {
        // Equal endpoints would give an animation with no visible change, so none is started.
        if (startAt == endAt) {
            return
        }
        // A running animation is cancelled so that a reversal starts from the current
        // animationProgress rather than two animators fighting.
        animator?.let {
            if(it.isRunning) {
                it.cancel()
            }
        }
        // The property name "animation" pairs with setAnimation, which receives each animated
        // value.
        animator = ObjectAnimator.ofFloat(this, "animation", startAt,
            endAt).apply {
            duration = animationDuration
            // The default interpolator is non-linear; that is the domain value itself represents time
            // passed, but the range value is the current value of the property. Thus, the animation
            // does not go by at the same speed.
            interpolator = AccelerateDecelerateInterpolator()
            startDelay = animationStartDelay
            start()
        }
    }

    private fun expand() {
        if (expanded) {
            return
        }
        expanded = true
        // Starting from animationProgress, not 0, lets an expand that interrupts a collapse
        // continue smoothly from wherever the animation stopped.
        animateProgress(animationProgress, 1f) // Animation goes from 0 to 1
    }

    private fun collapse() {
        // A button without an icon drawable never collapses, since it would have nothing left to
        // show.
        if (!expanded || iconView.drawable == null) {
            return
        }

        expanded = false
        animateProgress(animationProgress, 0f) // Animation goes 1 to 0
    }

    /**
     * Example with a threshold of 100px: position 0 expands, position 150 while scrolling down
     * collapses, and position 50 changes nothing, leaving a band where the state holds.
     */
    private fun updateExpansionForScroll(changeY: Int, absoluteY: Int) {
        when {
            absoluteY == 0 -> expand()
            // We compare here so that we don't constantly collapse and expand
            changeY > 0 && absoluteY > resources.getDimensionPixelSize(R.dimen.wp_general_bottom_button_offset_threshold) -> collapse()
        }
    }

    /**
     * Initialized after the init block runs; nothing in init starts an animation, so the reset to
     * null is harmless.
     */
    private var animator: ObjectAnimator? = null

    @SuppressLint("Unused")
    private fun setAnimation(value: Float) {
        applyAnimationProgress(value, true)
    }

    /**
     * Stores the progress and recomputes bounds; invalidateOutline is false only when there is
     * nothing drawn to refresh yet.
     */
    private fun applyAnimationProgress(value: Float, invalidateOutline: Boolean) {
        animationProgress = value
        updateGeometry()
        if (invalidateOutline) {
            invalidate()
            invalidateOutline()
        }
    }

    private fun attachTouchListener() {
        // The listener runs before onTouchEvent, so handleTouch alone decides whether the event is
        // consumed.
        setOnTouchListener { view, event -> handleTouch(this, view, event) }
    }

    private fun applyDisabledState() {
        // Disabled colors come from resources and override every tone color until isDisabled is
        // cleared.
        isEnabled = !isDisabled
        if (isDisabled) {
            val disabledColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonTextColor)
            fillColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonColor)
            strokePaint.color = fillColor
            buttonTextView.setTextColor(disabledColor)
            iconView.drawable?.let { DrawableCompat.setTint(it, disabledColor) }
            loadingIndicator.indeterminateDrawable.setTint(disabledColor)
            invalidate()
        } else {
            // If we were disabled previously, we need to reapply the color states from before
            if (tonePendingWhileDisabled) {
                tonePendingWhileDisabled = false
                applyTone()
            } else {
                applyTintColors()
            }
        }
    }

    /**
     * Visibility of the icon follows whether it has a drawable, so this runs after an image is
     * set.
     */
    override fun tintIcon(shouldTintIcon: Boolean) {
        // Make sure iconView has a drawable
        if (iconView.drawable == null) {
            iconView.visibility = View.GONE
            return
        }
        iconView.visibility = View.VISIBLE

        if (shouldTintIcon) {
            applyTintColors()
        }
        // Text padding is updated after the visibility change so the spacing matches whether the
        // icon is shown.
        CoreButtonUtils.applyTextPadding(buttonOrientation, buttonTextView, putIconAfterText, halfPadding)
    }

    override var putIconAfterText: Boolean = false
        set(value) {
            field = value
            // Rebinds the child order and spacing of icon and text within the container.
            CoreButtonUtils.bindIconAndText(
                iconView,
                containerLayout,
                buttonOrientation,
                buttonTextView,
                putIconAfterText,
                halfPadding
            )
        }

    /**
     * The text in the button.
     */
    override var buttonText: String
        get() = buttonTextView.text.toString()
        set(value) {
            buttonTextView.text = value
        }

    /**
     * Not supported by [StandardButton]: always empty, and setting it only logs a warning.
     */
    override var cornerRadii: FloatArray
        get() = floatArrayOf()
        set(value) {
            // The warning is passed logStatementLock, and the value written is ignored.
            CoreButtonUtils.logIfEnabled(logStatementLock, "ButtonType STANDARD does not support setting corner radii.")
        }

    /**
     * Touches are handled by the listener set in [attachTouchListener].
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning false here does not block clicks, because the touch listener calls
        // performClick itself.
        return false
    }

    override fun onDraw(canvas: Canvas) {
        // 2dp converted to pixels, the thickness of the bottom strip on primary buttons.
        val outlineSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics)

        // Fills the whole canvas; the outline clip keeps the color inside the rounded bounds.
        canvas.drawColor(fillColor)
        // Draws a 2dp strip along the bottom of an expanded, enabled primary button
        if (expanded && buttonPriority == ButtonPriority.PRIMARY && !isDisabled) {
            // Example: with bounds 60px tall and a strip of about 5px, the strip covers y 55 to 60
            // across the current bounds.
            canvas.drawRect(
                bounds.left.toFloat(),
                (bounds.top + bounds.height() - outlineSize),
                bounds.right.toFloat(),
                bounds.bottom.toFloat(),
                primaryPaint
            )
        }
        else if (buttonPriority == ButtonPriority.SECONDARY || buttonPriority == ButtonPriority.TERTIARY) {
            // Secondary buttons get a tone-colored border; tertiary buttons draw the same shape
            // with a transparent stroke unless pressed.
            canvas.drawRoundRect(
                bounds.left.toFloat(),
                bounds.top.toFloat(),
                bounds.right.toFloat(),
                bounds.bottom.toFloat(),
                cornerRadiusPx,
                cornerRadiusPx,
                strokePaint
            )
        }

        // Padding and child visibility are adjusted on every draw to follow the expanded state.
        if (expanded) {
            setPadding(
                doublePadding,
                doublePadding / 2,
                doublePadding,
                doublePadding / 2
            )
            buttonTextView.visibility = View.VISIBLE
            if (isLoading) {
                loadingIndicator.setLeft(bounds.left)
                loadingIndicator.setRight(bounds.right)
            }
        }
        else {
            // Collapsed padding is half on every side so the icon fits in the square bounds.
            setPadding(
                doublePadding / 2,
                doublePadding / 2,
                doublePadding / 2,
                doublePadding / 2
            )
            // The text is hidden and the icon moved only once the shrinking bounds have reached
            // the icon's left or right edge.
            if (bounds.left >= iconView.left || bounds.right <= iconView.right) {
                buttonTextView.visibility = View.INVISIBLE
                // Center it within bounds
                iconView.setLeft((bounds.right - bounds.left) / 2 + bounds.left - (iconSize / 2) - doublePadding / 2)
                iconView.setRight(bounds.right)
                loadingIndicator.setLeft(bounds.left)
                loadingIndicator.setRight(bounds.right)
            }
        }

        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Bounds depend on the measured size, so each measure pass rebuilds them at the current
        // progress.
        updateGeometry()
    }

    private fun updateGeometry() {
        val width = measuredWidth
        val height = measuredHeight
        // Example: width 300, height 60 and progress 0.5 give 0.5 × 240 + 60 = 180; at progress 0
        // the width equals the height, a square.
        val adjustedWidth = animationProgress * (width - height) + height
        val leftBound: Int

        // In right-to-left layouts the bounds stay anchored at the left edge; otherwise they
        // shrink toward the right edge, so a 180px width spans 120 to 300.
        if (rightToLeft) {
            leftBound = 0
            bounds.set(leftBound, 0, adjustedWidth.toInt(), height)
        } else {
            leftBound = width - adjustedWidth.toInt()
            bounds.set(leftBound, 0, width, height)
        }

        // Below 0.95 the radius grows toward half the height as the button shrinks: with height
        // 60, progress 0.5 gives 15 and progress 0 gives 30, a circle; from 0.95 up the configured
        // cornerRadius is used.
        cornerRadiusPx = if (animationProgress < .95f) {
           (1 - animationProgress) * (height.toFloat() / 2)
        } else {
            cornerRadius
        }
    }

    /**
     * Whether the button text is ellipsized. Returns false if the text has no layout yet.
     */
    override val textIsEllipsized: Boolean
        get() = buttonTextView.layout?.let {
            // Only the last line is checked, since an ellipsis in a multi-line text appears there.
            val ellipsisCount = buttonTextView.layout.getEllipsisCount(buttonTextView.lineCount - 1)
            ellipsisCount > 0
        } ?: false

    /**
     * Whether the button text uses more than one line. Returns false if the text has no
     * layout yet.
     */
    override val textIsMultiline: Boolean
        get() = buttonTextView.layout?.let {
            // A layout of two or more lines counts as multiline.
            buttonTextView.layout.lineCount > 1
        } ?: false
}
