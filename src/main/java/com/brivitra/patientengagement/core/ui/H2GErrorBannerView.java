// The banner that says some linked organizations' information could not be had: a tap shows which, its close button dismisses it.
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.R;

/**
 * A horizontal row built in code: a text view that takes the spare width, then a close button;
 * taps on the row and on the button both go to one optional listener.
 */
public class H2GErrorBannerView extends LinearLayout {

    /** Hears the banner's two actions. */
    public interface IH2GErrorBannerListener {
        /**
         * Called when the close button is tapped; the banner does not hide itself, so hiding it is
         * left to the listener.
         */
        void onBannerDismissed();

        /**
         * Called when the row is tapped anywhere outside the close button, which handles its own
         * clicks.
         */
        void onViewOrganizationsClicked();
    }

    private final TextView m_text;
    @Nullable
    private IH2GErrorBannerListener m_listener;

    public H2GErrorBannerView(Context context) {
        this(context, null);
    }

    public H2GErrorBannerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp turned into pixels with the screen density and rounded, e.g. density 2.75 gives 33
        // px; the same value pads all four sides.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        m_text = new TextView(context);
        // Width 0 with weight 1 gives the text all the width the close button leaves, so long text
        // wraps instead of pushing the button out.
        addView(m_text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        ImageButton close = new ImageButton(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // With no background only the icon shows.
        close.setBackground(null);
        close.setContentDescription(context.getString(R.string.wp_generic_close));
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Both click handlers check for a listener, so taps before setListener, or after it is set
        // to null, do nothing.
        setOnClickListener(view -> {
            if (m_listener != null) {
                m_listener.onViewOrganizationsClicked();
            }
        });
        close.setOnClickListener(view -> {
            if (m_listener != null) {
                m_listener.onBannerDismissed();
            }
        });
    }

    /**
     * Null clears the text.
     */
    public void setBannerText(@Nullable CharSequence text) {
        m_text.setText(text);
    }

    public void setListener(@Nullable IH2GErrorBannerListener listener) {
        m_listener = listener;
    }
}
