/*
 * Draws one numeric test component as a horizontal bar. The value text sits on top, a downward
 * arrow under it marks where the value falls, the bar shows the whole scale with the reference
 * range filled in its own colour, and the range captions sit under the bar. setComponent maps the
 * value and range onto fractions of the width and can start an animation. onSizeChanged recomputes
 * caption positions once a width is known, and onDraw turns the stored fractions into pixels on
 * each frame. While animating, animationFraction rises from 0 to 1, so the arrow slides in from
 * the left edge and the value text counts up.
 */
package epic.mychart.android.library.testresults.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestComponent;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.ViewHelper;

import java.text.NumberFormat;

/**
 * A view that draws a single component graph for the Test Results feature.
 */
public class TestResultComponentView extends View {
    /**
     * Null until setComponent runs; onDraw and computeLabelPositions draw or compute nothing while
     * it is null.
     */
    private TestComponent component;
    /**
     * Formats the in-between values shown during the animation with as many fraction digits as the
     * component's display value has.
     */
    private NumberFormat numberFormat;

    private final Rect textBounds = new Rect();

    private boolean isMirrored;
    private int minRangeWidth;
    /**
     * Positions stored as fractions of the view width rather than pixels, so they stay valid when
     * the view is resized and are multiplied by the measured width at draw time.
     */
    private float valueFraction;
    /**
     * Value at the left edge of the scale; the animated number counts up from here rather than
     * from zero.
     */
    private double rangeMinValue;
    private float rangeStartFraction;
    private float rangeEndFraction;
    /**
     * Animation progress from 0 to 1; at exactly 1 onDraw shows the real display text instead of a
     * formatted in-between value.
     */
    private float animationFraction;
    private final float strokeWidth = UiUtil.convertDpToPixels(getContext(), 1.0f);

    private int arrowHeight;
    private int barHeight;
    private int valueHeight;
    private int captionHeight;
    private int valueBaseline;
    private int defaultValueColor;

    private int captionBaseline;

    /**
     * Caption x positions, where -1 marks the layout not in use: either singleLabelX is -1 or both
     * minLabelX and maxLabelX are.
     */
    private float minLabelX;
    private float maxLabelX;
    private float singleLabelX;

    private TextPaint captionPaint;
    private TextPaint valuePaint;
    private Paint inRangePaint;
    private Paint outOfRangePaint;
    private Paint outOfRangeBorderPaint;

    /**
     * Y where the bar starts, below the value text and the arrow.
     */
    private float graphTop;
    /**
     * Built once around the origin; arrowPath is a reused copy moved to the current value on each
     * draw.
     */
    private Path arrowShape;
    private final Path arrowPath = new Path();

    public TestResultComponentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TestResultComponentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * With isMirrored set, reflects x across the view: width 300 and x 75 gives 225.
     */
    private float mirrorX(int width, float x) {
        if (isMirrored) {
            return width - x;
        }
        return x;
    }

    /**
     * Counts the digits after the first '.' in the display value: "5.25" gives 2 and "12" gives 0.
     */
    private int decimalPlaces(TestComponent component) {
        int dotPos = component.getDisplayValue().indexOf('.');
        if (dotPos == -1) {
            return 0;
        }
        else {
            return component.getDisplayValue().length() - (dotPos + 1);
        }
    }

    private void startAnimation() {
        // Reset first so a draw before the animator's first frame shows the arrow at the left
        // edge, not at its final spot.
        animationFraction = 0;
        // The update listener passes each animated value to setAnimationProgress.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAnimationProgress((Float) animation.getAnimatedValue());
            }
        });
        animator.setDuration(500);
        animator.setStartDelay(50);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    private void initPaints(Context context) {
        isMirrored = false;

        // Dimensions are cast down to whole pixels.
        arrowHeight = (int) (context.getResources().getDimension(R.dimen.wp_testdetail_component_graph_arrow_height));
        barHeight = (int) context.getResources().getDimension(R.dimen.wp_testdetail_component_graph_bar_height);
        minRangeWidth = (int) context.getResources().getDimension(R.dimen.wp_testdetail_component_graph_range_minimum_width);

        valuePaint = ViewHelper.createTextPaint(context, R.style.WP_Text_TestResultValue);
        valuePaint.setTextAlign(Paint.Align.CENTER);

        // Kept so setComponent can restore the normal colour after an abnormal component has
        // recoloured valuePaint.
        defaultValueColor = valuePaint.getColor();

        Paint.FontMetricsInt fontMetrics = valuePaint.getFontMetricsInt();
        // Text height is descent minus ascent, and a baseline of -ascent puts the top of the
        // glyphs at y 0; the caption metrics below follow the same rule.
        valueHeight = fontMetrics.descent - fontMetrics.ascent;
        valueBaseline = -fontMetrics.ascent;

        captionPaint = ViewHelper.createTextPaint(context, R.style.WP_Text_Caption);
        captionPaint.setTextAlign(Paint.Align.CENTER);
        fontMetrics = captionPaint.getFontMetricsInt();
        captionHeight = fontMetrics.descent - fontMetrics.ascent;
        captionBaseline = -fontMetrics.ascent;

        graphTop = valueHeight + arrowHeight;

        inRangePaint = ViewHelper.createColorPaint(context, R.color.wp_ComponentGraphInRangeColor);
        inRangePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        inRangePaint.setStrokeWidth(strokeWidth);

        outOfRangePaint = ViewHelper.createColorPaint(context, R.color.wp_ComponentGraphOutOfRangeColor);
        outOfRangePaint.setStyle(Paint.Style.FILL);

        outOfRangeBorderPaint = ViewHelper.createColorPaint(context, R.color.wp_ComponentGraphOutOfRangeBorderColor);
        outOfRangeBorderPaint.setStyle(Paint.Style.STROKE);
        outOfRangeBorderPaint.setStrokeWidth(strokeWidth);

        // Triangle with its tip at the origin and its base arrowHeight above it, so once moved to
        // graphTop the tip touches the top of the bar.
        arrowShape = new Path();
        arrowShape.moveTo(0, 0);
        arrowShape.lineTo(arrowHeight, -arrowHeight);
        arrowShape.lineTo(-arrowHeight, -arrowHeight);
    }

    private NumberFormat createNumberFormat(TestComponent component) {
        int decimalPlaces = decimalPlaces(component);

        // Separators follow the app's formatter locale, while the digit count follows the display
        // value.
        NumberFormat formatter = NumberFormat.getNumberInstance(LocaleUtil.getAndroidFormatterLocale());
        if (decimalPlaces != -1) {
            formatter.setMaximumFractionDigits(decimalPlaces);
            formatter.setMinimumFractionDigits(decimalPlaces);
        }

        return formatter;
    }

    private void computeLabelPositions() {
        if (component == null) {
            return;
        }

        // A real width is needed: setComponent can run before layout, and onSizeChanged calls this
        // again once a width exists.
        int width = getMeasuredWidth();
        if (width == 0) {
            return;
        }

        Rect bounds = new Rect();
        String minText = component.getRangeLowText();
        String maxText = component.getRangeHighText();
        captionPaint.getTextBounds(minText, 0, minText.length(), bounds);

        // Each caption is centred on its range edge, so only half its width reaches out on either
        // side.
        int minHalfWidth = (bounds.right - bounds.left) / 2;

        captionPaint.getTextBounds(maxText, 0, maxText.length(), bounds);
        int maxHalfWidth = (bounds.right - bounds.left) / 2;

        float rangeStart = rangeStartFraction * width;
        float rangeEnd = rangeEndFraction * width;

        // Pulls each caption inward so it stays fully inside the view.
        if (rangeStart - minHalfWidth < 0) {
            rangeStart = minHalfWidth;
        }
        if (rangeEnd + maxHalfWidth > width) {
            rangeEnd = width - maxHalfWidth;
        }

        // If the clamped captions would overlap, one standard-range caption replaces both.
        // Example: width 300, fractions .25 and .75, half widths 20 give 75+20=95, which is not
        // past 225-20=205, so two captions are used.
        if (rangeStart + minHalfWidth > rangeEnd - maxHalfWidth) {
            String singleText = component.getStandardRange();

            captionPaint.getTextBounds(singleText, 0, singleText.length(), bounds);
            int singleHalfWidth = (bounds.right - bounds.left) / 2;

            // Centred between the range edges, then clamped so the caption stays inside the view.
            singleLabelX = (rangeStartFraction + rangeEndFraction) * width / 2f;

            singleLabelX = Math.min(singleLabelX, width - singleHalfWidth);
            singleLabelX = Math.max(singleLabelX, singleHalfWidth);

            minLabelX = -1;
            maxLabelX = -1;
        } else {
            singleLabelX = -1;

            minLabelX = mirrorX(width, rangeStart);
            maxLabelX = mirrorX(width, rangeEnd);
        }
    }

    @SuppressWarnings("UnusedDeclaration") // Used by animation.
    private void setAnimationProgress(float value) {
        // invalidate schedules onDraw, so each animation step repaints.
        animationFraction = value;
        invalidate();
    }

    /**
     * Sets the component to display in this view.
     * @param component The component information.
     */
    @SuppressWarnings("AutoBoxing, AutoUnboxing")
    public void setComponent(TestComponent component, boolean animate) {
        this.component = component;

        // Built for each component so the counting number matches that component's precision.
        numberFormat = createNumberFormat(component);

        if (component.isAbnormal()) {
            valuePaint.setColor(ColorUtil.getColor(getContext(), R.color.wp_abnormal));
        } else {
            valuePaint.setColor(defaultValueColor);
        }

        // The scale covers the range plus half its width on each side. Example: low 10 and high 20
        // give adjustment 5, a scale from 5 to 25 of width 20, and value 15 lands at fraction 0.5.
        double rangeWidth = component.getRangeHigh() - component.getRangeLow();
        double adjustment = rangeWidth / 2.00;
        double minValue = component.getRangeLow() - adjustment;
        double maxValue = component.getRangeHigh() + adjustment;
        double valueWidth = maxValue - minValue;
        valueFraction = (float) (component.getNumericValue() - minValue) / (float) valueWidth;

        // Values near either end are pulled inward so the arrow stays off the edge. Example: value
        // 24 gives (24-5)/20 = 0.95; the width becomes (24-5)/0.9 ≈ 21.1, which puts the value at
        // exactly 0.9 and keeps the lower end of the scale.
        if (valueFraction > .90) {
            valueWidth = ((component.getNumericValue() - (minValue * .10)) / .90) - minValue;
            valueFraction = (float) (component.getNumericValue() - minValue) / (float) valueWidth;
        } else if (valueFraction < .10) {
            minValue = (component.getNumericValue() - (maxValue * .10)) / .90;
            adjustment = component.getRangeLow() - minValue;
            valueWidth = maxValue - minValue;
            valueFraction = (float) (component.getNumericValue() - minValue) / (float) valueWidth;
        }

        rangeMinValue = minValue;

        // Range edges as fractions of the adjusted scale; in the plain example these are 5/20 =
        // .25 and 15/20 = .75.
        rangeStartFraction = (float) adjustment / (float) valueWidth;
        rangeEndFraction = (float) (adjustment + rangeWidth) / (float) valueWidth;

        computeLabelPositions();

        if (animate) {
            startAnimation();
        } else {
            // Without animation the first draw already shows the final state.
            animationFraction = 1;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (component == null) {
            return;
        }

        int width = getMeasuredWidth();

        float rangeStart = mirrorX(width, rangeStartFraction * width);
        float rangeEnd = mirrorX(width, rangeEndFraction * width);
        // Scaled by animationFraction, so the arrow travels from x 0 to its final spot.
        float targetValue = mirrorX(width, valueFraction * width * animationFraction);

        // A range narrower than minRangeWidth grows by minRangeWidth, half on each side, with each
        // half rounded down to whole pixels.
        if (rangeEnd - rangeStart < minRangeWidth) {
            rangeStart -= minRangeWidth / 2;
            rangeEnd += minRangeWidth / 2;
        }

        String valueText;

        // Shows the exact display text at the end; before that the value is interpolated linearly
        // from rangeMinValue and formatted.
        if (animationFraction == 1) {
            valueText = component.getDisplayValue();
        } else {
            double value = component.getNumericValue();
            value = rangeMinValue + (value - rangeMinValue) * animationFraction;
            valueText = numberFormat.format(value);
        }

        valuePaint.getTextBounds(valueText, 0, valueText.length(), textBounds);
        int valueTextHalfWidth = (textBounds.right - textBounds.left) / 2;
        // Centres the text over the arrow but clamps it so the text stays inside the view.
        float textCenterX = Math.max(Math.min(targetValue, width - valueTextHalfWidth), valueTextHalfWidth);

        canvas.drawText(valueText, textCenterX, valueBaseline, valuePaint);

        // offset writes into arrowPath and leaves arrowShape at the origin for the next frame.
        arrowShape.offset(targetValue, graphTop, arrowPath);
        canvas.drawPath(arrowPath, valuePaint);

        // Out-of-range fill across the full width, then its border inset by one stroke width.
        canvas.drawRect(0, graphTop, width, graphTop + barHeight, outOfRangePaint);
        canvas.drawRect(strokeWidth, graphTop, width - strokeWidth, graphTop + barHeight, outOfRangeBorderPaint);

        // min and max keep the rectangle's left edge before its right, even when mirroring swaps
        // the two range edges.
        canvas.drawRect(Math.min(rangeStart, rangeEnd), graphTop, Math.max(rangeStart, rangeEnd), graphTop + barHeight, inRangePaint);

        // Captions are placed one caption baseline below the bottom of the bar.
        if (singleLabelX > -1) {
            canvas.drawText(component.getStandardRange(), singleLabelX, graphTop + barHeight + captionBaseline, captionPaint);
        } else {
            canvas.drawText(component.getRangeLowText(), minLabelX, graphTop + barHeight + captionBaseline, captionPaint);
            canvas.drawText(component.getRangeHighText(), maxLabelX, graphTop + barHeight + captionBaseline, captionPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for no width of its own, so the width comes from the parent; the height stacks the
        // value text, arrow, bar and caption.
        setMeasuredDimension(
            resolveSizeAndState(0, widthMeasureSpec, 1),
            resolveSizeAndState(captionHeight + barHeight + valueHeight + arrowHeight, heightMeasureSpec, 1));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Caption positions depend on the width, so they are recomputed on every size change.
        computeLabelPositions();
    }
}
