package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.VisitDisplayDetails;

import java.util.Calendar;
import java.util.Date;

/**
 * Three-line date badge. Its content and order depend on the locale flag and on whether the year
 * must be shown.
 */
public class StackedDateView extends LinearLayout {

    public MyChartTextView topEntry;
    private MyChartTextView middleEntry;
    private MyChartTextView bottomEntry;

    private int textColor;

    /**
     * LARGE maps to the H1 font ramp and NORMAL to Body. The branded color is applied as well.
     */
    enum TextSize {
        LARGE,
        NORMAL
    }

    public StackedDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StackedDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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

    /**
     * Check if two dates are one year or more apart
     *
     * @param dateA     Date to compare
     * @param dateB     Date to compare
     * @param isVisitControl Flag to determine if this method was called from the FeedVisitDetailsControl
     * @return true if the dates are one year or more apart, or if isVisitControl is set
     */
    public static boolean isOneYearApart(Date dateA, Date dateB, boolean isVisitControl) {
        if (isVisitControl) {
            return true;
        }

        // Whole days by integer division. For example, 364.9 days apart counts as 364 and so is
        // not a year. Both dates must be non-null here.
        long difference = Math.abs(dateA.getTime() - dateB.getTime()) / (1000 * 60 * 60 * 24);
        if (difference < 365) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * Check if the month, day, and year should be shown in stacked date view
     *
     * @param displayDate   Date to be displayed
     * @param isVisitControl Flag to determine if this method was called from the FeedVisitDetailsControl
     * @return true if the month, day, and year should be displayed
     */
    public static boolean isDateDisplayedWithYear(Date displayDate, boolean isVisitControl) {
        // A visit control always shows the year, even when the date is null.
        if (isVisitControl) {
            return true;
        }
        if (displayDate == null) {
            return false;
        }
        Date todayDate = Calendar.getInstance().getTime();

        return isOneYearApart(displayDate, todayDate, isVisitControl);
    }

    private void initViews() {
        topEntry = (MyChartTextView) findViewById(R.id.wp_top_entry);
        middleEntry = (MyChartTextView) findViewById(R.id.wp_middle_entry);
        bottomEntry = (MyChartTextView) findViewById(R.id.wp_bottom_entry);

        textColor = ContextProvider.getInstance().getOrganizationContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
    }

    /**
     * This assumes views were already resolved by a prior setDates; otherwise topEntry is null.
     */
    public void clearText() {
        topEntry.setText("");
        middleEntry.setText("");
        bottomEntry.setText("");
    }

    public void bind(VisitDisplayDetails displayDetails) {
        bindDetails(displayDetails, false);
    }

    public void bindDetails(VisitDisplayDetails displayDetails, boolean isVisitControl) {
        setDates(displayDetails.getWeekdayDisplayText(), displayDetails.getMonthDisplayText(), displayDetails.getDayDisplayText(), displayDetails.getYearDisplayText(),
                displayDetails.getDate(), isVisitControl);
    }

    void setBottomText(String bottomText, TextSize textSize) {
        bottomEntry.setText(bottomText);
        applyStyle(bottomEntry, textSize);
    }
    /**
     * Views are resolved lazily. Recent dates show the weekday in place of the year, and the
     * locale flag switches between a month-first and a day-first layout.
     */
    public void setDates(String dayOfWeek, String month, String day, String year, Date displayDate, boolean isVisitControl) {
        if (topEntry == null) {
            initViews();
        }
        if (isDateDisplayedWithYear(displayDate, isVisitControl)) {
            // Display month, day, and year
            if (LocaleUtil.isMyChartRefAvailable()) {
                setTopText(month, TextSize.NORMAL);
                setMiddleText(day, TextSize.LARGE);
                setBottomText (year, TextSize.NORMAL);
            } else {
                setTopText(day, TextSize.LARGE);
                setMiddleText(month, TextSize.NORMAL);
                setBottomText (year, TextSize.NORMAL);
            }

        } else {
            // Else display day of the week, month, and day
            if (LocaleUtil.isMyChartRefAvailable()) {
                setTopText(month, TextSize.NORMAL);
                setMiddleText(day, TextSize.LARGE);
                setBottomText (dayOfWeek, TextSize.NORMAL);
            } else {
                setTopText(dayOfWeek, TextSize.NORMAL);
                setMiddleText(day, TextSize.LARGE);
                setBottomText (month, TextSize.NORMAL);
            }
        }
    }

    void setMiddleText(String middleText, TextSize textSize) {
        middleEntry.setText(middleText);
        applyStyle(middleEntry, textSize);
    }

    void setTopText(String topText, TextSize textSize) {
        topEntry.setText(topText);
        applyStyle(topEntry, textSize);
    }


    /**
     * Storing textColor also makes later applyStyle calls keep this color. Views must already be
     * resolved.
     */
    public void setTextColor(int color){
        textColor = color;
        topEntry.setTextColor(color);
        middleEntry.setTextColor(color);
        bottomEntry.setTextColor(color);
    }
}
