package com.brivitra.patientengagement.core.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.annotation.StringRes
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.session.theme.styles.ITextStyle
import com.brivitra.patientengagement.core.utilities.UiUtil
import com.brivitra.patientengagement.core.utilities.color.ColorUtils

/**
 * A MyChart-styled text block consisting of a hint [MyChartTextView] label
 * above a borderless [EditText], all enclosed in a rounded-rectangle container
 * drawn via [Canvas.drawRoundRect].
 *
 * The Body text style resolved by [MyChartTextView.resolveStyle] is applied
 * directly to the child [EditText].
 *
 * @see MyChartTextView
 */
class MyChartEditTextView : LinearLayout {

    /**
     * Label rendered above the [EditText] in the subtle text style. Its visibility
     * is driven by whether it has text.
     */
    lateinit var hint: MyChartTextView

    /**
     * The actual editable text field. The Body text style is applied to it
     * directly, and its XML hint (if any) is moved to [hint] and cleared so only
     * one hint is visible.
     */
    lateinit var editText: EditText

    /**
     * These are lazy, so dp conversion runs at first use in onDraw. borderPaint reads
     * borderStrokeWidth, which initializes it.
     */
    private val borderPaint: Paint by lazy { createBorderPaint(this) }
    private val backgroundPaint: Paint by lazy { createBackgroundPaint() }
    private val radius: Float by lazy { computeRadius(this) }
    private val borderStrokeWidth: Float by lazy { computeBorderStrokeWidth(this) }

    constructor(context: Context?) : super(context) {
        // initView must run before applyTextStyle because editText is created there.
        initView(context, null)
        applyTextStyle()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
        applyTextStyle()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
        applyTextStyle()
    }

    private fun applyTextStyle() {
        val style = MyChartTextView.resolveStyle(FontRamp.Body)
        applyTextStyleTo(editText, style)
    }

    /** Builds the outer rounded container and its child [MyChartTextView] hint and
     * borderless [EditText], then adds them vertically.
     *
     * @param context Context used to create child views; nothing is built when `null`.
     * @param attrs Optional attribute set used to construct the inner [EditText].
     */
    private fun initView(context: Context?, attrs: AttributeSet?) {
        if (context == null) {
            return
        }

        // ViewGroups skip onDraw by default. Without this line the rounded fill and border are
        // never drawn.
        setWillNotDraw(false)
        orientation = VERTICAL
        // Padding of 12dp on the sides and 6dp top and bottom keeps the children inside the 1dp
        // border and 4dp corners.
        setPadding(
            UiUtil.dpToPx(context, 12.0f).toInt(),
            UiUtil.dpToPx(context, 6.0f).toInt(),
            UiUtil.dpToPx(context, 12.0f).toInt(),
            UiUtil.dpToPx(context, 6.0f).toInt()
        )

        hint = MyChartTextView(context).also { it.setFontRamp(FontRamp.Subtle) }
        // Passing attrs lets XML attributes such as the hint reach the EditText. The same attrs
        // also configure this layout.
        editText = if (attrs != null) EditText(context, attrs) else EditText(context)
        // Removing the background drops the default underline, so only the container's border
        // frames the field.
        editText.background = null
        editText.setPadding(
            0,
            UiUtil.dpToPx(context, 4.0f).toInt(),
            0,
            UiUtil.dpToPx(context, 4.0f).toInt()
        )
        editText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START

        // Move any XML-defined hint into the MyChartTextView label and clear the EditText hint
        // so only one hint is visible (the styled MyChartTextView label).
        hint.text = editText.hint
        // The label must copy the hint before it is cleared here.
        editText.hint = ""

        addView(hint, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        addView(editText, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // With no XML hint the label is blank, so it starts out GONE.
        updateHintVisibility()
    }

    /** Sets the hint label text from a string resource and mirrors the value into
     * the [EditText]'s content description for accessibility.
     *
     * @param strResId String resource id of the hint label text.
     */
    fun setHint(@StringRes strResId: Int) {
        hint.setText(strResId)
        // The label is a separate view, so the field's content description carries the same text.
        editText.contentDescription = context.getString(strResId)
        updateHintVisibility()
    }

    /** Sets the hint label text and mirrors the value into the [EditText]'s
     * content description for accessibility.
     *
     * @param value Hint text shown for the edit field.
     */
    fun setHint(value: String) {
        hint.setText(value)
        editText.contentDescription = value
        updateHintVisibility()
    }

    /** Toggles the hint label's visibility so empty hints are removed from layout
     * and the [EditText] top-aligns correctly. */
    private fun updateHintVisibility() {
        // Whitespace-only text counts as empty and hides the label.
        hint.visibility = if (hint.text.isBlank()) View.GONE else View.VISIBLE
    }

    /**
     * Draws this edit-text container's rounded-rectangle fill and border.
     */
    override fun onDraw(canvas: Canvas) {
        // Children are drawn after onDraw, so this fill stays behind the label and field.
        super.onDraw(canvas)
        // The rect is inset by the stroke width on each side, for example 2px at density 2.0.
        canvas.drawRoundRect(
            borderStrokeWidth, borderStrokeWidth,
            width - borderStrokeWidth, height - borderStrokeWidth,
            radius, radius, backgroundPaint
        )
        // The border is drawn after the fill so the stroke sits on top of it.
        canvas.drawRoundRect(
            borderStrokeWidth, borderStrokeWidth,
            width - borderStrokeWidth, height - borderStrokeWidth,
            radius, radius, borderPaint
        )
    }

    /**
     * Companion object containing color values and layout constants for this layout.
     */
    companion object {

        private const val BORDER_STROKE_WIDTH_DP = 1f

        private const val RADIUS_DP = 4f

        private fun computeBorderStrokeWidth(view: MyChartEditTextView): Float {
            return UiUtil.dpToPx(view.context, BORDER_STROKE_WIDTH_DP)
        }

        private fun computeRadius(view: MyChartEditTextView): Float {
            return UiUtil.dpToPx(view.context, RADIUS_DP)
        }

        private fun createBorderPaint(view: MyChartEditTextView): Paint {
            val borderColorString = "#dbdbdb"
            return Paint().apply {
                isAntiAlias = true
                style = Paint.Style.STROKE
                strokeWidth = view.borderStrokeWidth
                val borderColor = ColorUtils.parseColor(borderColorString)
                // If parsing returns null, the border falls back to opaque black.
                color = borderColor ?: 0xFF000000.toInt()
            }
        }

        private fun createBackgroundPaint(): Paint {
            return Paint().apply {
                isAntiAlias = true
                style = Paint.Style.FILL
                // The fill is always opaque white, independent of the theme.
                color = 0xFFFFFFFF.toInt()
            }
        }

        /**
         * Applies the color, size and typeface of the given [style] to the [editText].
         *
         * @param editText The [EditText] to apply the style to.
         * @param style The [ITextStyle] to apply to the [editText].
         */
        private fun applyTextStyleTo(editText: EditText, style: ITextStyle) {
            editText.setTextColor(style.getTextColor(false))
            // Using SP units makes the text follow the user's font scale setting.
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.fontSize)
            editText.typeface = style.fontWeight.getTypeface()
        }
    }
}
