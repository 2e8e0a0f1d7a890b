/*
 * Builds an AlertDialog holding a DatePicker that starts at the selected date and keeps the user
 * within an optional minimum and maximum day. setSelectedDate must be called before create,
 * because create reads it for the picker's start and validateDate uses its time zone. Each change
 * the picker reports goes through validateDate. An out-of-range date is pushed back to the nearest
 * bound, and only in-range dates are passed to the listener set by setOnDateChangedListener.
 */
package com.brivitra.patientengagement.todo.shared;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.todo.R;

import java.util.Calendar;

public class DatePickerDialogBuilder extends AlertDialog.Builder {
    private Calendar selectedDate;
    private Calendar minDate;
    private Calendar maxDate;
    private DatePicker.OnDateChangedListener dateChangedListener;

    public DatePickerDialogBuilder(Context context) {
        super(context);
    }

    /**
     * Builds the picked day at midnight in the selected date's time zone and checks it against the
     * minimum first, then the maximum. An out-of-range date moves the picker instead of reaching
     * the listener.
     */
    private void validateDate(DatePicker datePicker, int y, int m, int d) {
        Calendar date = Calendar.getInstance(selectedDate.getTimeZone(), LocaleUtil.getCurrentJavaLocale());
        date.clear();
        date.set(y, m, d);

        // Force date back to acceptable range.
        if (!isNotBeforeMin(date)) {
            datePicker.updateDate(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH),
                    minDate.get(Calendar.DAY_OF_MONTH));
        }
        else if (!isNotAfterMax(date)) {
            datePicker.updateDate(maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH),
                    maxDate.get(Calendar.DAY_OF_MONTH));
        }
        else if (dateChangedListener != null) {
            dateChangedListener.onDateChanged(datePicker, y, m, d);
        }
    }

    public void setOnDateChangedListener(DatePicker.OnDateChangedListener l) {
        dateChangedListener = l;
    }


    /**
     * True when no minimum is set or the date is on or after it.
     */
    protected boolean isNotBeforeMin(Calendar c) {
        return minDate == null || !minDate.after(c);
    }

    /**
     * True when no maximum is set or the date is on or before it.
     */
    protected boolean isNotAfterMax(Calendar c) {
        return maxDate == null || !maxDate.before(c);
    }

    public void setSelectedDate(Calendar c) {
        selectedDate = c;
    }

    /**
     * Stores the last millisecond of the given day: midnight of the next day minus 1 ms. Any time
     * on that day becomes 23:59:59.999 of the same day, so every midnight date for that day passes
     * isNotAfterMax. Null removes the bound.
     */
    public void setMaxDate(Calendar c) {
        if (c != null) {
            maxDate = Calendar.getInstance(c.getTimeZone(), LocaleUtil.getCurrentJavaLocale());
            maxDate.clear();
            maxDate.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            maxDate.add(Calendar.DAY_OF_MONTH, 1);
            maxDate.add(Calendar.MILLISECOND, -1);
        }
        else {
            maxDate = null;
        }
    }

    /**
     * Stores midnight at the start of the given day so the whole day is allowed; null removes the
     * bound.
     */
    public void setMinDate(Calendar c) {
        if (c != null) {
            minDate = Calendar.getInstance(c.getTimeZone(), LocaleUtil.getCurrentJavaLocale());
            minDate.clear();
            minDate.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        else {
            minDate = null;
        }
    }

    /**
     * Inflates the picker layout against a new FrameLayout so its layout params resolve, then sets
     * it as the built dialog's view. The bounds are also passed to the DatePicker itself, so it
     * limits the dates it offers.
     */
    @Override
    public AlertDialog create() {
        AlertDialog d = super.create();


        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout container = new FrameLayout(getContext());
        View layout = li.inflate(R.layout.wp_date_picker_dialog, container, false);

        d.setView(layout);

        DatePicker datePicker = (DatePicker)layout.findViewById(R.id.wp_datepickerdialog_datepicker);
        datePicker.init(selectedDate.get(Calendar.YEAR),
                selectedDate.get(Calendar.MONTH),
                selectedDate.get(Calendar.DAY_OF_MONTH),
                (new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                        DatePickerDialogBuilder.this.validateDate(view, year, monthOfYear, dayOfMonth);
                    }
                }));

        if (minDate != null) {
            datePicker.setMinDate(minDate.getTimeInMillis());
        }

        if (maxDate != null) {
            datePicker.setMaxDate(maxDate.getTimeInMillis());
        }

        return d;
    }
}
