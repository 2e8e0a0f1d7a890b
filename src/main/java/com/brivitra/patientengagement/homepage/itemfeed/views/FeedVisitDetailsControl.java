/*
 * Fills a visit summary made of a stacked date plus time, provider, department and
 * arrival-location rows, each shown only when its text is non-blank. Child views are found lazily
 * on the first bind, which also records the starting color of the time text. Every bind with
 * details re-applies the branded tint to the date stack and the recorded time color. As a result,
 * colors set through the two setters last only until the next bind. A null details object clears
 * the date and hides every row.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.VisitDisplayDetails;

public class FeedVisitDetailsControl extends LinearLayout {

    private MyChartTextView departmentSubtext;
    private MyChartTextView departmentName;
    private MyChartTextView providerName;
    private MyChartTextView startsAtText;
    private StackedDateView dateStack;

    private LinearLayout providerContainer;
    private LinearLayout departmentContainer;
    private LinearLayout startsAtContainer;

    /**
     * The color the time text had in the layout when initViews ran; bind restores it every time.
     */
    private int timeTextColor;

    public FeedVisitDetailsControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedVisitDetailsControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initViews() {
        departmentName = (MyChartTextView) findViewById(R.id.wp_department_name);
        departmentSubtext = (MyChartTextView) findViewById(R.id.wp_department_subtext);
        providerName = (MyChartTextView) findViewById(R.id.wp_provider_name);
        startsAtText = (MyChartTextView) findViewById(R.id.wp_starts_at);
        // Read right after the lookup, before any setTimeTextColor call can change it.
        timeTextColor = startsAtText.getCurrentTextColor();
        providerContainer = (LinearLayout) findViewById(R.id.wp_provider_container);
        departmentContainer = (LinearLayout) findViewById(R.id.wp_department_container);
        startsAtContainer = (LinearLayout) findViewById(R.id.wp_starts_at_container);
        dateStack = (StackedDateView) findViewById(R.id.wp_date_stack);
    }

    public void bind(VisitDisplayDetails displayDetails) {
        // departmentName being null means the views have not been looked up yet.
        if (departmentName == null) {
            initViews();
        }
        if (displayDetails != null) {
            // bind passes isVisitControl false, so the date stack chooses between the year layout
            // and the weekday layout based on how far the date is from today.
            dateStack.bind(displayDetails);

            //Reset date stack text color to the branded tint color
            dateStack.setTextColor(ContextProvider.getInstance().getOrganizationContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));

            setTimeTextColor(timeTextColor);

            if (StringUtils.isBlank(displayDetails.getTimeDisplayText())) {
                startsAtContainer.setVisibility(View.GONE);
            } else {
                startsAtContainer.setVisibility(View.VISIBLE);
                startsAtText.setText(displayDetails.getTimeDisplayText());
            }

            if (StringUtils.isBlank(displayDetails.getProviderDisplayText())) {
                providerContainer.setVisibility(View.GONE);
            } else {
                providerContainer.setVisibility(View.VISIBLE);
                providerName.setText(displayDetails.getProviderDisplayText());
            }

            if (StringUtils.isBlank(displayDetails.getDepartmentDisplayText())) {
                departmentContainer.setVisibility(View.GONE);
            } else {
                departmentContainer.setVisibility(View.VISIBLE);
                departmentName.setText(displayDetails.getDepartmentDisplayText());
            }

            // The arrival location toggles only the subtext view, not departmentContainer, so the
            // subtext can be hidden while the department name stays visible.
            if (StringUtils.isBlank(displayDetails.getArrivalLocationDisplayText())) {
                departmentSubtext.setVisibility(View.GONE);
            } else {
                departmentSubtext.setVisibility(View.VISIBLE);
                departmentSubtext.setText(displayDetails.getArrivalLocationDisplayText());
            }
        } else {
            // The date stack is emptied of text rather than hidden.
            dateStack.clearText();
            startsAtContainer.setVisibility(View.GONE);
            providerContainer.setVisibility(View.GONE);
            departmentContainer.setVisibility(View.GONE);
            departmentSubtext.setVisibility(View.GONE);
        }
    }

    /**
     * Passes isVisitControl true, which makes the date stack always show month, day and year.
     * Unlike bind, this method does not look up views, so it relies on bind having run first.
     */
    public void bindVerticalDate(VisitDisplayDetails displayDetails){
        dateStack.bindDetails(displayDetails, true);
    }

    /**
     * startsAtText is assigned in initViews, so this works only after the first bind.
     */
    public void setTimeTextColor(int color){
        startsAtText.setTextColor(color);
    }

    /**
     * StackedDateView also stores this color, so dates restyled later keep it until bind resets
     * the tint.
     */
    public void setVerticalDateStackTextColor(int color){
        dateStack.setTextColor(color);
    }
}
