package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.brivitra.patientengagement.core.R
import kotlin.math.abs

/**
 * A [LinearLayout] specifically built for rendering two [CoreButton] side-by-side.
 *
 * This component's orientation will dynamically switch between horizontal and vertical based on
 * two criteria:
 *
 * 1. The text of either button is multiline or ellipsized
 * 2. The two [CoreButton]s do not have exactly one icon between them, and the heights of the two
 * [CoreButton]s are different.
 *
 * Set [equalWidth] to true to have both [CoreButton]s render at the same width while horizontal: they split
 * the width evenly when this [CoreButtonSet] uses [LayoutParams.MATCH_PARENT] as its width, and otherwise
 * the narrower button takes the measured width of the wider one ("weak equal width").
 * This property will request a forced re-measurement whenever its value changes.
 */
class CoreButtonSet : LinearLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.CoreButtonSet)
            // Both setters call updateButtonLayout, but no buttons exist yet during construction,
            // so here they only store the flag.
            forceVerticalOrientation = typedArray.getBoolean(R.styleable.CoreButtonSet_forceVerticalOrientation, false)
            equalWidth = typedArray.getBoolean(R.styleable.CoreButtonSet_equalWidth, false)
            typedArray.recycle()
        }
    }

    /**
     * Set this to override the default behavior of switching button orientation to vertical only
     * when text wraps.
     */
    var forceVerticalOrientation: Boolean = false
        set(value) {
            field = value
            updateButtonLayout()
            invalidate()
            requestLayout()
        }

    /**
     * Set this to true in order to force both [firstButton] and [secondButton] to render at the same
     * width, assuming that this [CoreButtonSet] has horizontal orientation.
     *
     * @see [updateButtonLayout]
     */
    var equalWidth: Boolean = false
        set(value) {
            field = value
            updateButtonLayout()
            invalidate()
            requestLayout()
        }

    /**
     * [laidOut] is set once [onLayout] runs without a change in size, and allows [dispatchDraw]
     * to switch back from vertical to horizontal orientation.
     */
    private var laidOut = false

    /**
     * [orientationChanging] will be true once [dispatchDraw] initiates an orientation change, and is
     * cleared after the next completed draw.
     */
    private var orientationChanging = false

    /**
     * [equalWidthPending] is marked true when "weak equal width" has been applied from measured widths
     * that differed, and is cleared once the buttons need to be measured again.
     */
    private var equalWidthPending = false

    private var firstButton: CoreButton? = null
    private var secondButton: CoreButton? = null

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)

        // Only CoreButtons are kept. Any other child is removed as soon as it is added.
        if (child !is CoreButton) {
            removeView(child)
            return
        }

        if (firstButton == null) {
            firstButton = child
        } else if (secondButton == null) {
            secondButton = child
            // Layout params are first set once both buttons exist. A third CoreButton is dropped.
            updateButtonLayout()
        } else {
            removeView(child)
        }
    }

    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)

        if (child === firstButton) {
            firstButton = secondButton
            secondButton = null
        } else if (child === secondButton) {
            secondButton = null
        }
    }

    /**
     * Layout params are refreshed before the superclass measures, so the children are measured
     * with params that match the current orientation and equal-width state. The fields are changed
     * in place during this pass, so no separate layout request is needed.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        updateButtonLayout()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Only a pass with no size change counts, so laidOut marks a stable layout.
        if (!changed && (!laidOut)) {
            laidOut = true
        }

        super.onLayout(changed, left, top, right, bottom)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // With fewer than two visible buttons, this draws normally with no orientation or width
        // adjustment.
        if (firstButton == null || secondButton == null || secondButton?.visibility != View.VISIBLE || firstButton?.visibility != View.VISIBLE) {
            super.dispatchDraw(canvas)
            return
        }

        if (forceVerticalOrientation) {
            if (orientation != VERTICAL) {
                // The forced switch skips drawing for this frame; the requested layout draws it
                // vertically.
                orientation = VERTICAL
                invalidate()
                requestLayout()
            } else {
                super.dispatchDraw(canvas)
            }

            return
        }

        // Change orientation from HORIZONTAL to VERTICAL when the buttons don't fit side by side.
        if (orientation == HORIZONTAL && shouldSwitchToVertical()) {
            orientationChanging = true
            orientation = VERTICAL
            invalidate()
            requestLayout()
            return
        }

        // Change orientation from VERTICAL back to HORIZONTAL once we have been laid out.
        if (orientation == VERTICAL && !forceVerticalOrientation && laidOut && !orientationChanging) {
            laidOut = false
            orientationChanging = true

            orientation = HORIZONTAL
            invalidate()
            requestLayout()
            return
        }

        if (equalWidth) {
            // Clearing the flag and requesting layout makes onMeasure call updateButtonLayout
            // again with the real widths. That call may set the flag again and give the narrower
            // button the wider one's width.
            if (equalWidthPending && firstButton?.width != secondButton?.width) {
                // The [firstButton] and [secondButton] now have actual width measurements, which we can now use to apply
                // the "weak equal width" measuring specification.
                equalWidthPending = false
                invalidate()
                requestLayout()
                return
            } else if ((firstButton?.width ?: 0) > 0 && (secondButton?.width ?: 0) > 0) {
                // It's worth noting here that both values need to be above 0 in order to be considered at all
                // by our "weak equal width" measuring logic.
                if (abs((firstButton?.width?:0) - (secondButton?.width?:0)) > 1) {
                    // Letting a +/-1 variation here for rounding errors.
                    invalidate()
                    requestLayout()
                    return
                }
            }
        }

        super.dispatchDraw(canvas)
        // Cleared only after a frame has actually been drawn, so the orientation stays put for at
        // least one drawn frame.
        orientationChanging = false
    }

    /**
     * Determine if we're going to try to switch from a horizontal orientation to a vertical one.
     */
    private fun shouldSwitchToVertical(): Boolean {
        val button1 = firstButton ?: return false
        val button2 = secondButton ?: return false

        var mustSwitchOrientation = button1.isTextMultiline || button1.isTextEllipsized ||
                button2.isTextMultiline || button2.isTextEllipsized

        // Zero or two icons: any height difference forces vertical. Exactly one icon: the icon
        // alone can make one button taller, so heights may differ.
        if (listOfNotNull(button1.getIcon(), button2.getIcon()).size != 1) {
            // When exactly one of the buttons has an icon, a difference in height alone doesn't
            // cause a switch in orientation.
            if (button1.measuredHeight != button2.measuredHeight) {
                mustSwitchOrientation = true
            }
        }

        return mustSwitchOrientation
    }

    /**
     * Updates [LayoutParams] on both [CoreButton]s as necessary.
     */
    private fun updateButtonLayout() {
        // Guard against the case of us not having two [CoreButton]s in place yet.
        if (firstButton == null || secondButton == null || secondButton?.visibility != View.VISIBLE || firstButton?.visibility != View.VISIBLE) {

            // With fewer than two visible buttons, each one spans the full width and no
            // orientation logic runs.
            firstButton?.setPadding(0, 0, 0, 0)
            firstButton?.layoutParams?.width  = LayoutParams.MATCH_PARENT
            firstButton?.layoutParams?.height = LayoutParams.WRAP_CONTENT

            secondButton?.layoutParams?.width = LayoutParams.MATCH_PARENT
            secondButton?.layoutParams?.height = LayoutParams.WRAP_CONTENT
            return
        }

        val firstWidth: Int
        val secondWidth: Int
        val weight: Float

        if (equalWidth && this.orientation == HORIZONTAL) {
            // Width 0 with weight 1 on each splits the row evenly. For example, a 400px row gives
            // 200px each, and the gap padding sits inside the first button's share.
            if (this.layoutParams != null && this.layoutParams.width == LayoutParams.MATCH_PARENT) {
                // We are already forcing horizontal both buttons to split our width, such that they are both
                // of equal width.
                weight = 1.0f
                firstWidth = 0
                secondWidth = 0

            } else {
                // Example: first 180, second 240. The first button gets a fixed 240 and the second
                // stays WRAP_CONTENT.
                if (abs(firstButton!!.width - secondButton!!.width) > 1) {
                    // Avoiding marking this as true if the difference in their widths is simply
                    // a rounding error.

                    if ((firstButton?.width?:0) > 0 && (secondButton?.width?:0) > 0) {
                        equalWidthPending = true
                        if ((firstButton?.width?:0) > (secondButton?.width?:0)) {
                            // The [secondButton] takes the width of the wider [firstButton].
                            firstWidth = LayoutParams.WRAP_CONTENT
                            secondWidth = firstButton!!.width
                            weight = 0f
                        } else {
                            // If we reached this block, then we know that the secondButton has a larger bound than
                            // the [firstButton]
                            firstWidth = secondButton!!.width
                            secondWidth = LayoutParams.WRAP_CONTENT
                            weight = 0f
                        }
                    } else {
                        // The buttons haven't been measured yet, so there are no widths to match.
                        weight = 0.0f
                        firstWidth = LayoutParams.WRAP_CONTENT
                        secondWidth = LayoutParams.WRAP_CONTENT
                    }
                } else {
                    // Based off of the difference in widths for both buttons, forcing "weak equal width" would be
                    // redundant, so we don't set [equalWidthPending] here within this block.
                    weight = 0.0f
                    firstWidth = LayoutParams.WRAP_CONTENT
                    secondWidth = LayoutParams.WRAP_CONTENT
                }
            }
        } else if (this.orientation == VERTICAL) {
            weight = 0.0f
            firstWidth = LayoutParams.MATCH_PARENT
            secondWidth = LayoutParams.MATCH_PARENT
        } else {
            weight = 0.0f
            firstWidth = LayoutParams.WRAP_CONTENT
            secondWidth = LayoutParams.WRAP_CONTENT
        }

        (firstButton!!.layoutParams as LayoutParams).weight = weight
        (firstButton!!.layoutParams as LayoutParams).width = firstWidth
        (firstButton!!.layoutParams as LayoutParams).height = if (this.orientation == VERTICAL) {
            LayoutParams.WRAP_CONTENT
        } else {
            LayoutParams.MATCH_PARENT
        }

        (secondButton!!.layoutParams as LayoutParams).weight = weight
        (secondButton!!.layoutParams as LayoutParams).width = secondWidth
        (secondButton!!.layoutParams as LayoutParams).height = if (this.orientation == VERTICAL) {
            LayoutParams.WRAP_CONTENT
        } else {
            LayoutParams.MATCH_PARENT
        }

        // The gap is applied only to the first button: below it when vertical, on its trailing
        // side when horizontal. setPadding replaces all four sides of that button's padding.
        val gap = resources.getDimension(R.dimen.wp_general_padding).toInt()
        if (orientation == VERTICAL) {
            firstButton!!.setPadding(0, 0, 0, gap) // apply padding below button in vertical orientation
        } else {
            // For Right-to-Left, this padding needs to be within the left side
            if (context.resources.getBoolean(R.bool.wp_is_right_to_left)) {
                firstButton!!.setPadding(gap, 0, 0, 0) // apply padding left of button
            } else {
                firstButton!!.setPadding(0, 0, gap, 0) // apply padding right of button
            }
        }
    }
}
