/*
 * Dialog builder that shows a TimePicker and keeps the user's choice within an optional minimum
 * and maximum time. Callers set the limits, a default time and a listener before create().
 * create() inflates the picker, applies the default and routes picker changes into
 * onPickerTimeChanged. That method snaps an out-of-range time back to the nearest limit. The
 * suppressCallbacks flag stops the picker's own callbacks from re-clamping while the code itself
 * is moving the picker.
 */
package com.brivitra.patientengagement.todo.shared;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.locales.FormatterUtil;
import com.brivitra.patientengagement.todo.R;

public class TimePickerBuilder extends AlertDialog.Builder {
    /**
     * -1 marks an unset value; a limit counts only when both its hour and its minute are set.
     */
    private int minHour = -1;
    private int minMinute = -1;
    private int maxHour = -1;
    private int maxMinute = -1;
    private int defaultHour = -1;
    private int defaultMinute = -1;
    private TimePicker.OnTimeChangedListener timeChangedListener;
    /**
     * True while the code itself sets the picker, so any callback raised meanwhile skips the range
     * checks.
     */
    private boolean suppressCallbacks = false;

    public TimePickerBuilder(Context context) {
        super(context);
    }

    public boolean hasMaxLimit() {
        return maxHour != -1 && maxMinute != -1;
    }

    public void setMaxTime(int maxHour, int maxMinute) {
        this.maxHour = maxHour;
        this.maxMinute = maxMinute;
    }

    public boolean hasMinLimit() {
        return minHour != -1 && minMinute != -1;
    }

    public void setMinTime(int minHour, int minMinute) {
        this.minHour = minHour;
        this.minMinute = minMinute;
    }

    public void setDefaultTime(int defaultHour, int defaultMinute) {
        this.defaultHour = defaultHour;
        this.defaultMinute = defaultMinute;
    }

    public void setOnTimeChangedListener(TimePicker.OnTimeChangedListener l) {
        timeChangedListener = l;
    }

    /**
     * Hour and minute are set in two steps, so the picker can pass through an intermediate time.
     * For example, going from 10:15 to 9:30 first gives 9:15.
     */
    public static void setPickerTime(TimePicker picker, int hour, int minute) {
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    public void setToMin(TimePicker picker) {
        if (hasMinLimit()) {
            suppressCallbacks = true;
            setPickerTime(picker, minHour, minMinute);
            suppressCallbacks = false;
        }
    }

    private void setToMax(TimePicker picker) {
        if (hasMaxLimit()) {
            suppressCallbacks = true;
            setPickerTime(picker, maxHour, maxMinute);
            suppressCallbacks = false;
        }
    }

    private void onPickerTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // With a minimum of 9:30, a pick of 9:15 fails the minute test and snaps to 9:30. Any
        // callback raised during that reset skips these checks but still reaches the listener
        // below, so the listener sees the reset values.
        if (!suppressCallbacks && hasMinLimit() && (hourOfDay < minHour || (hourOfDay == minHour && minute < minMinute))) {
            setToMin(view);
            return;
        }

        if (!suppressCallbacks && hasMaxLimit() && (hourOfDay > maxHour || (hourOfDay == maxHour && minute > maxMinute))) {
            setToMax(view);
            return;
        }

        if (timeChangedListener != null) {
            timeChangedListener.onTimeChanged(view, hourOfDay, minute);
        }
    }

    @Override
    public AlertDialog create() {
        AlertDialog ret = super.create();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout frameLayout = new FrameLayout(getContext());
        View view = inflater.inflate(R.layout.wp_time_picker_dialog, frameLayout, false);
        ret.setView(view);
        TimePicker timePicker = (TimePicker) view.findViewById(R.id.wp_timepickerdialog_timepicker);
        timePicker.setOnTimeChangedListener((view1, hour, minute) -> {
            onPickerTimeChanged(view1, hour, minute);
        });

        // Suppressed so the default time is applied as given, without being clamped to the limits.
        suppressCallbacks = true;

        setPickerTime(timePicker, defaultHour, defaultMinute);

        //Configure time picker view
        timePicker.setIs24HourView(FormatterUtil.isArabicLocale() || DateFormat.is24HourFormat(getContext()));

        suppressCallbacks = false;

        return ret;
    }
}
