/*
 * Represents a date heading in a task list and turns a date into a display label. The label is the
 * localized word for today or tomorrow, or otherwise a medium month-day-year string from DateUtil.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.EquivalenceCheck;

import java.util.Date;

public class DateHeaderItem implements EquivalenceCheck {
    private final Date date;

    private DateHeaderItem(Date date) {
        this.date = date;
    }

    public static DateHeaderItem of(Date date) {
        return new DateHeaderItem(date);
    }

    public Date getDate() {
        return this.date;
    }

    @Override
    public boolean isSameAs(EquivalenceCheck other) {
        // Never reports equivalence, so comparisons through EquivalenceCheck treat each header as
        // distinct, even two with the same date.
        return false;
    }

    /**
     * Checks today before tomorrow; any other date, past or future, falls through to formatted
     * text.
     */
    public static String getDateLabel(Context context, Date date) {
        if (DateUtil.isToday(date)) {
            return context.getString(R.string.wp_today);
        }
        else if (DateUtil.isTomorrow(date)) {
            return context.getString(R.string.wp_tomorrow);
        }
        else {
            return DateUtil.formatDate(date, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
        }
    }
}
