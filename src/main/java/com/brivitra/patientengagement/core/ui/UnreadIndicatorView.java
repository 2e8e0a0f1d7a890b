// The dot that marks an unread item (a result, statement or visit document); its style names the item for accessibility.
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.R;

/**
 * The view only paints a filled circle; whether it shows and what it says for accessibility are
 * the only state callers change.
 */
public class UnreadIndicatorView extends View {

    /**
     * Each style holds the string resource that is read out for the dot.
     */
    public enum UnreadIndicatorStyle {
        LAB_RESULT(R.string.wp_core_unread_lab_result),
        IMAGING_RESULT(R.string.wp_core_unread_imaging_result),
        PROCEDURE_RESULT(R.string.wp_core_unread_procedure_result),
        OTHER_RESULT(R.string.wp_core_unread_other_result),
        BILLING_STATEMENT(R.string.wp_core_unread_billing_statement),
        VISIT_AVS(R.string.wp_core_unread_visit_avs),
        VISIT_NOTE(R.string.wp_core_unread_visit_note);

        @StringRes
        private final int m_description;

        UnreadIndicatorStyle(@StringRes int description) {
            m_description = description;
        }
    }

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UnreadIndicatorView(Context context) {
        this(context, null);
    }

    public UnreadIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The color is read once here and reused by every draw.
        m_paint.setColor(ContextCompat.getColor(context, R.color.wp_core_unread_indicator));
    }

    /**
     * Only the content description changes; the dot looks the same for every style.
     */
    public void setStyle(@NonNull UnreadIndicatorStyle style) {
        setContentDescription(getContext().getString(style.m_description));
    }

    public void setUnread(boolean isUnread) {
        // INVISIBLE rather than GONE keeps the dot's space, so the layout does not shift between
        // read and unread.
        setVisibility(isUnread ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Half the smaller side keeps the circle inside the view: 24 by 16 gives radius 8 centred
        // at (12, 8); padding is not taken into account.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, m_paint);
    }
}
