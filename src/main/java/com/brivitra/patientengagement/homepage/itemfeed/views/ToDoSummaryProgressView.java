/*
 * Shows to-do completion as a heading, a percentage and a progress bar. setProgress looks up child
 * views on first use, turns done and total into a rounded percentage, and writes the heading, the
 * percentage text and the bar fraction. Colors start as two fixed values. When a theme is
 * available, initViews replaces them with the organization's branded tint and uses a faded copy of
 * the tint for the empty bar.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.graphics.ColorUtils;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.ProgressBar;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;

public class ToDoSummaryProgressView extends LinearLayout {
    public MyChartTextView topHeading;

    private MyChartTextView middlePercentage;

    private ProgressBar progressBar;

    private int textColor;
    private int emptyBarColor = rgbToColor(.27f, .67f, .95f);
    private int completionBarColor = rgbToColor(.05f, .41f, .67f);

    enum TextSize {
        LARGE,
        NORMAL
    }

    public ToDoSummaryProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToDoSummaryProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Example: 3 of 4 gives 75.0. A count of 0 of 0 gives 0, while a nonzero count over a zero
     * total gives NaN, which Math.round in setProgress turns into 0.
     */
    private float percent(float numerator, float denominator) {
        if (numerator == 0 && denominator == 0) {
            return 0.0f;
        } else if (denominator == 0) {
            return Float.NaN;
        } else {
            return (numerator / denominator) * 100.0f;
        }
    }

    private static int rgbToColor (float red, float green, float blue) {
        // Each channel is scaled by 255 and has 0.5 added before truncation, which rounds to the
        // nearest value, and alpha is forced opaque. For example, (.27, .67, .95) gives 69, 171
        // and 242, which is 0xFF45ABF2.
        return 0xFF000000 | ((int)(red*255 + 0.5f) << 16) | ((int)(green*255 + 0.5f) << 8)  |  (int)(blue*255 + 0.5f);
    }

    private void initViews() {
        topHeading = (MyChartTextView) findViewById(R.id.wp_top_heading);
        middlePercentage = (MyChartTextView) findViewById(R.id.wp_middle_percentage);
        progressBar = (ProgressBar) findViewById(R.id.wp_todo_progress_progress_bar);

        OrganizationContext orgContext = ContextProvider.getInstance().getOrganizationContext();
        // Each link in the chain is checked because the organization or its theme may be absent.
        // Without a theme, the text uses the default completion color.
        if (orgContext != null && orgContext.getOrganization() != null && orgContext.getOrganization().getTheme() != null) {
            textColor = orgContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            completionBarColor = textColor;
            emptyBarColor = ColorUtils.setAlphaComponent(textColor, 76); // Equivalent of 30%
        } else {
            textColor = completionBarColor;
        }
    }

    private void applyStyle(MyChartTextView textView, TextSize textSize) {
        switch (textSize) {
            case LARGE:
                textView.setFontRamp(FontRamp.H1);
                break;
            case NORMAL:
                textView.setFontRamp(FontRamp.Body);
                break;
        }
        textView.setTextColor(textColor);
    }

    public void setProgress(int done, int total, String topText){
        if (topHeading == null) {
            initViews();
        }

        // Example: done 3 and total 4 give 75, shown as "75%" and passed to the bar as 0.75.
        int progress = Math.round(percent(done, total));
        // A blank heading falls back to the completed string resource.
        if(!StringUtils.isBlank(topText))
            setTopText(topText, TextSize.NORMAL);
        else
            setTopText(getResources().getString(R.string.wp_homepage_todo_summary_completed), TextSize.NORMAL);
        setMiddleText(progress + "%", TextSize.LARGE);
        setBar(progress);
    }

    void setMiddleText(String middleText, TextSize textSize) {
        middlePercentage.setText(middleText);
        applyStyle(middlePercentage, textSize);
    }

    void setTopText(String topText, TextSize textSize) {
        topHeading.setText(topText);
        applyStyle(topHeading, textSize);
    }

    void setBar(int progress){
        // The colors are pushed on every call, so colors chosen in initViews reach the bar at the
        // first setProgress.
        progressBar.setCompletionPercentage(progress/100.0f);
        progressBar.setEmptyBarColor(emptyBarColor);
        progressBar.setBackgroundBarColor(emptyBarColor);
        progressBar.setCompletionBarColor(completionBarColor);
    }

    public void setTextColor(int color){
        // The lookup must come first: initViews assigns textColor, so running it afterwards would
        // replace the color set here.
        if (topHeading == null) {
            initViews();
        }
        textColor = color;
        topHeading.setTextColor(color);
        middlePercentage.setTextColor(color);
    }
}
