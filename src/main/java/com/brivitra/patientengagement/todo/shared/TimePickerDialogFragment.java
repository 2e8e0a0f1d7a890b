/*
 * Dialog fragment that lets the user pick a time of day, optionally limited to no later or no
 * earlier than the current time in a given zone. newInstance packs the default time, zone and
 * limit type into arguments. onCreate reads them back from the arguments or the saved state, or
 * else falls back to now. onCreateDialog builds the picker through TimePickerBuilder, with this
 * fragment as the button, dismiss and time-change listener. The latest time is kept in
 * selectedHour and selectedMinute and passed to the listener on accept, or -1, -1 on cancel;
 * onDismissed then reports whether accept was pressed.
 */
package com.brivitra.patientengagement.todo.shared;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;

import java.util.Calendar;
import java.util.TimeZone;

public class TimePickerDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, TimePicker.OnTimeChangedListener {
    /**
     * Bundle keys shared by the creation arguments and the saved instance state.
     */
    private static final String DEFAULT_HOUR = "epic.mychart.android.library.fragments.WPTimePickerFragment#defaultHour";
    private static final String DEFAULT_MINUTE = "epic.mychart.android.library.fragments.WPTimePickerFragment#defaultMinute";
    private static final String TIME_ZONE = "epic.mychart.android.library.fragments.WPTimePickerFragment#tz";
    /**
     * Despite its name, this key holds the TimePickerType name string.
     */
    private static final String FUTURE_TIME_ONLY = "epic.mychart.android.library.fragments.WPTimePickerFragment#allowedType";

    private static final String MESSAGE = "epic.mychart.android.library.fragments.WPTimePickerFragment#message";

    private static final String TITLE = "epic.mychart.android.library.fragments.WPTimePickerFragment#title";
    private static final String REJECT_BUTTON = "epic.mychart.android.library.fragments.WPTimePickerFragment#rejectButton";
    private static final String ACCEPT_BUTTON = "epic.mychart.android.library.fragments.WPTimePickerFragment#acceptButton";

    private CharSequence acceptButton;
    private CharSequence rejectButton;

    private CharSequence title;
    private CharSequence message;
    private int defaultHour;
    private int defaultMinute;
    /**
     * Set only by the positive button and passed on to onDismissed.
     */
    private boolean confirmed;
    private TimeZone tz;
    private TimePickerListener listener;
    private TimePickerType allowedType;

    /**
     * All sets no limit, PAST caps the picker at the current time, and FUTURE makes the current
     * time the minimum.
     */
    public enum TimePickerType {
        All,
        PAST,
        FUTURE,
    }

    public static TimePickerDialogFragment newInstance(int defaultHour, int defaultMinute, TimePickerType allowedType, TimeZone tz) {
        TimePickerDialogFragment f = new TimePickerDialogFragment();

        Bundle args = new Bundle();
        // The zone travels as its ID and is rebuilt with TimeZone.getTimeZone in onCreate.
        if (tz == null) {
            tz = TimeZone.getDefault();
        }
        args.putString(TIME_ZONE, tz.getID());
        // Each negative field is replaced on its own by the current time in that zone. For
        // example, (-1, 45) at 14:07 becomes 14:45.
        if (defaultHour < 0 || defaultMinute < 0) {
            Calendar c = Calendar.getInstance(tz, LocaleUtil.getCurrentJavaLocale());
            if (defaultHour < 0) {
                defaultHour = c.get(Calendar.HOUR_OF_DAY);
            }
            if (defaultMinute < 0) {
                defaultMinute = c.get(Calendar.MINUTE);
            }
        }
        args.putInt(DEFAULT_HOUR, defaultHour);
        args.putInt(DEFAULT_MINUTE, defaultMinute);
        args.putString(FUTURE_TIME_ONLY, allowedType.name());
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TimePickerBuilder timePickerBuilderCompat = new TimePickerBuilder(getActivity());
        timePickerBuilderCompat.setDefaultTime(defaultHour, defaultMinute);
        // Seeded with the default so that accepting without touching the picker reports the
        // default time.
        selectedHour = defaultHour;
        selectedMinute = defaultMinute;
        if(!StringUtils.isBlank(message)) {
            timePickerBuilderCompat.setMessage(message);
        }
        CharSequence accept = acceptButton;
        CharSequence reject = rejectButton;

        // Blank labels fall back to built-in string resources.
        if (StringUtils.isBlank(accept)) {
            accept = getString(R.string.wp_todo_task_done);
        }

        if (StringUtils.isBlank(reject)) {
            reject = getString(R.string.wp_todo_personalize_timepicker_cancel);
        }

        timePickerBuilderCompat.setNegativeButton(reject, this);
        timePickerBuilderCompat.setPositiveButton(accept, this);

        if (!StringUtils.isBlank(title)) {
            timePickerBuilderCompat.setTitle(title);
        }

        timePickerBuilderCompat.setOnDismissListener(this);
        timePickerBuilderCompat.setOnTimeChangedListener(this);
        // The limit is the current time in the fragment's zone when the dialog is built. For
        // example, at 14:07 a FUTURE picker cannot go below 14:07.
        Calendar cal = Calendar.getInstance(tz, LocaleUtil.getCurrentJavaLocale());
        switch (allowedType) {
            case PAST:
                timePickerBuilderCompat.setMaxTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
                break;
            case FUTURE:
                timePickerBuilderCompat.setMinTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
                break;
            default:
                // no limits to set
                break;
        }
        return timePickerBuilderCompat.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(DEFAULT_HOUR, defaultHour);
        outState.putInt(DEFAULT_MINUTE, defaultMinute);
        // These values are what onCreate reads back when the arguments bundle is empty, as it is
        // after onDestroyView clears it.
        outState.putString(TIME_ZONE, tz.getID());
        outState.putCharSequence(MESSAGE, message);
        outState.putString(FUTURE_TIME_ONLY, allowedType.name());
        outState.putCharSequence(TITLE, title);
        outState.putCharSequence(REJECT_BUTTON, rejectButton);
        outState.putCharSequence(ACCEPT_BUTTON, acceptButton);
    }

    /**
     * Overwritten with the default in onCreateDialog and then by each forwarded picker change.
     */
    private int selectedHour = -1;
    private int selectedMinute = -1;

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        selectedHour = hourOfDay;
        selectedMinute = minute;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The positive button reports the selected time and marks the dialog confirmed. The
        // negative button reports -1, -1, so the listener can tell a cancel from a real time.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                confirmed = true;
                if (listener != null) {
                    listener.onTimeSet(this, selectedHour, selectedMinute);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (listener != null) {
                    listener.onTimeSet(this, -1, -1);
                }
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // onDismissed fires once per listener, because the listener is dropped right after, so a
        // repeated dismiss reports nothing.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismissed(confirmed);
            listener = null;
        }
    }

    public interface TimePickerListener {
        boolean onTimeSet(TimePickerDialogFragment dialog, int hourOfDay, int minute);

        void onDismissed(boolean confirmed);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Non-empty arguments win; otherwise the saved state is used, and with neither the picker
        // opens at the current time with no limit. Only the saved-state branch restores the title,
        // message and button labels.
        if (args != null && args.size() > 0) {
            defaultHour = args.getInt(DEFAULT_HOUR);
            defaultMinute = args.getInt(DEFAULT_MINUTE);
            tz = TimeZone.getTimeZone(args.getString(TIME_ZONE));
            allowedType = TimePickerType.valueOf(args.getString(FUTURE_TIME_ONLY));
        } else if (savedInstanceState != null) {
            defaultHour = savedInstanceState.getInt(DEFAULT_HOUR);
            defaultMinute = savedInstanceState.getInt(DEFAULT_MINUTE);
            allowedType = TimePickerType.valueOf(savedInstanceState.getString(FUTURE_TIME_ONLY));
            tz = TimeZone.getTimeZone(savedInstanceState.getString(TIME_ZONE));
            message = savedInstanceState.getCharSequence(MESSAGE);
            title = savedInstanceState.getCharSequence(TITLE);
            acceptButton = savedInstanceState.getCharSequence(ACCEPT_BUTTON);
            rejectButton = savedInstanceState.getCharSequence(REJECT_BUTTON);
        } else {
            tz = TimeZone.getDefault();
            Calendar calendar = Calendar.getInstance(tz, LocaleUtil.getCurrentJavaLocale());
            defaultHour = calendar.get(Calendar.HOUR_OF_DAY);
            defaultMinute = calendar.get(Calendar.MINUTE);
            allowedType = TimePickerType.All;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Bundle args = getArguments();
        if (args != null) {
            // Emptying the arguments makes the size check in onCreate fail, so the saved-state
            // branch is taken instead.
            args.clear();
        }
    }

    /**
     * Setters return this so they can be chained after newInstance; the listener and texts live in
     * fields, not in the arguments.
     */
    public TimePickerDialogFragment setListener(TimePickerListener listener) {
        this.listener = listener;
        return this;
    }

    public TimePickerDialogFragment setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public TimePickerDialogFragment setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public TimePickerDialogFragment setAcceptButtonText(CharSequence buttonText) {
        this.acceptButton = buttonText;
        return this;
    }

    public TimePickerDialogFragment setRejectButtonText(CharSequence buttonText) {
        this.rejectButton = buttonText;
        return this;
    }
}
