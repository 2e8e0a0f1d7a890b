package com.brivitra.patientengagement.todo.shared;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Date picker dialog that reports back to its target fragment; the target must implement
 * DatePickerCallback. Months are zero-based, following Calendar.
 */
public class DatePickerFragment extends DialogFragment implements DatePicker.OnDateChangedListener, android.content.DialogInterface.OnClickListener {
    private static final String SELECTED_YEAR_KEY = DatePickerFragment.class.getName() + "#_selectedYear";
    private static final String SELECTED_MONTH_KEY = DatePickerFragment.class.getName() + "#_selectedMonth";
    private static final String SELECTED_DAY_KEY = DatePickerFragment.class.getName() + "#_selectedDay";

    private int defaultYear;
    private int defaultMonth;
    private int defaultDay;
    private CharSequence message;
    private CharSequence title;
    private TimeZone timeZone;
    private AllowedDateType allowedDateType;
    private CharSequence acceptButton;
    private CharSequence rejectButton;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    /**
     * This starts at Cancel, so a dismissal without a button press calls onDialogCancelled; a
     * button press sets it to Select because the result has already been reported.
     */
    private DismissAction dismissAction = DismissAction.Cancel;
    private DatePickerCallback callback;

    private enum DismissAction {
        Select, LeaveUnspecified, Cancel
    }

    /**
     * Display Enum for Date Pickers.
     */
    public enum AllowedDateType {
        /**
         * Allow any selectable date.
         */
        All,
        /**
         * Allow only past dates.
         */
        Past,
        /**
         * Allow only future dates.
         */
        Future
    }

    /**
     * Contract for actions to occur on completion of Date Picker Dialog.
     */
    public interface DatePickerCallback {
        /**
         * Handle a date being selected.
         *
         * @param fragment The calling {@link DatePickerFragment}
         * @param year The year
         * @param month
         *        The month
         * @param day Numeric day
         */
        boolean onDatePicked(DatePickerFragment fragment, int year, int month, int day);

        /**
         * Handle the date picker dialog being canceled.
         */
        void onDialogCancelled();
    }

    /**
     * Creates a new date picker fragment that defaults to the current date.
     */
    public DatePickerFragment() {
        // A value of -1 for any field means the current date in the default time zone is used.
        this(-1, -1, -1, AllowedDateType.All, null);
    }

    /**
     * Creates a new date picker fragment with the given default date.
     *
     * @param y The year
     * @param m The numeric month
     * @param d The day of the month
     * @param type the allowed date type
     * @param tz The timezone
     */
    public DatePickerFragment(int y, int m, int d, AllowedDateType type, TimeZone tz) {
        super();

        allowedDateType = type;
        if (tz == null) {
            tz = TimeZone.getDefault();
        }

        timeZone = tz;

        // Each negative field is filled in separately from today's date, while non-negative fields
        // are kept. For example (2020,-1,5) keeps the year and day and uses the current month.
        if (y >= 0 && m >= 0 && d >= 0) {
            defaultYear = y;
            defaultMonth = m;
            defaultDay = d;
        }
        else {
            Calendar cal = Calendar.getInstance(tz, LocaleUtil.getCurrentJavaLocale());
            defaultYear = y < 0 ? cal.get(Calendar.YEAR) : y;
            defaultMonth = m < 0 ? cal.get(Calendar.MONTH) : m;
            defaultDay = d < 0 ? cal.get(Calendar.DAY_OF_MONTH) : d;
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int result) {
        dismissAction = DismissAction.Select;
        switch (result) {
            case DialogInterface.BUTTON_POSITIVE:
                if (callback != null) {
                    callback.onDatePicked(this, selectedYear, selectedMonth, selectedDay);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (callback != null) {
                    // Pressing the reject button reports -1 for all three fields, meaning no date
                    // was specified.
                    callback.onDatePicked(this, -1, -1, -1);
                }
                break;
        }
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);

        // The callback comes from the target fragment, so setTargetFragment must be called before
        // the fragment is shown. Otherwise attaching throws.
        if (!(getTargetFragment() instanceof DatePickerCallback)) {
            throw new ClassCastException(c.toString() + " must implement " +
                    DatePickerCallback.class.getName());
        }

        callback = (DatePickerCallback) getTargetFragment();
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        // Restores every field onSaveInstanceState wrote. The key strings must stay identical in
        // both methods.
        if (b != null) {
            defaultYear = b.getInt("epic.mychart.android.library.fragments.WPDatePickerFragment#_defaultYear");
            defaultMonth = b.getInt("epic.mychart.android.library.fragments.WPDatePickerFragment#_defaultMonth");
            defaultDay = b.getInt("epic.mychart.android.library.fragments.WPDatePickerFragment#_defaultDay");
            allowedDateType = AllowedDateType.valueOf(
                    b.getString("epic.mychart.android.library.fragments.WPDatePickerFragment#_allowedDateType"));
            timeZone =
                    TimeZone.getTimeZone(b.getString("epic.mychart.android.library.fragments.WPDatePickerFragment#_tz"));
            message = b.getCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#_message");
            title = b.getCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#_title");
            acceptButton =
                    b.getCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#_acceptButton");
            rejectButton =
                    b.getCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#_rejectButton");
            // The selected values are kept so that onCreateDialog does not reset them on restore.
            selectedYear = b.getInt(SELECTED_YEAR_KEY);
            selectedMonth = b.getInt(SELECTED_MONTH_KEY);
            selectedDay = b.getInt(SELECTED_DAY_KEY);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialogBuilder builder = new DatePickerDialogBuilder(getActivity());

        Calendar c = Calendar.getInstance(timeZone, LocaleUtil.getCurrentJavaLocale());
        // clear() drops the time of day so the calendar holds only the date.
        c.clear();
        c.set(defaultYear, defaultMonth, defaultDay);
        builder.setSelectedDate(c);
        // On first creation the selection starts at the default date, so pressing accept without
        // any change reports the default.
        if (savedInstanceState == null) {
            selectedYear = defaultYear;
            selectedMonth = defaultMonth;
            selectedDay = defaultDay;
        }

        if (!StringUtils.isBlank(message)) {
            builder.setMessage(message);
        }

        CharSequence leaveButton = rejectButton;
        CharSequence doneButton = acceptButton;

        // Fall back to default strings if needed.
        if (StringUtils.isBlank(leaveButton)) {
            leaveButton = getString(R.string.wp_datetimepicker_buttonLeaveUnspecified);
        }
        if (StringUtils.isBlank(doneButton)) {
            doneButton = getString(R.string.wp_generic_done);
        }

        builder.setNegativeButton(leaveButton, this);
        builder.setPositiveButton(doneButton, this);

        if (!StringUtils.isBlank(title)) {
            builder.setTitle(title);
        }

        builder.setOnDismissListener(this);

        builder.setOnDateChangedListener(this);

        // With Past the maximum is today and with Future the minimum is today, in both cases
        // inclusive of today.
        Calendar current = Calendar.getInstance(timeZone, LocaleUtil.getCurrentJavaLocale());
        switch (allowedDateType) {
            case Past:
                builder.setMaxDate(current);
                break;
            case Future:
                builder.setMinDate(current);
                break;
            default:
                break;
        }
        return builder.create();
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int y, int m, int d) {
        selectedYear = y;
        selectedMonth = m;
        selectedDay = d;
    }

    /**
     * The callback is cleared after the first dismissal, so it is notified at most once.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (callback != null) {
            if (dismissAction == DismissAction.LeaveUnspecified) {
                callback.onDatePicked(this, -1, -1, -1);
            }
            else if (dismissAction == DismissAction.Cancel) {
                callback.onDialogCancelled();
            }
            callback = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("epic.mychart.android.library.fragments.WPDatePickerFragment#_defaultYear", defaultYear);
        outState.putInt("epic.mychart.android.library.fragments.WPDatePickerFragment#_defaultMonth", defaultMonth);
        outState.putInt("epic.mychart.android.library.fragments.WPDatePickerFragment#_defaultDay", defaultDay);
        outState.putString("epic.mychart.android.library.fragments.WPDatePickerFragment#_tz", timeZone.getID());
        outState.putCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#_message", message);
        outState.putString("epic.mychart.android.library.fragments.WPDatePickerFragment#_allowedDateType",
                allowedDateType.name());
        outState.putCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#_title", title);
        outState.putCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#_acceptButton",
                acceptButton);
        outState.putCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#_rejectButton",
                rejectButton);
        outState.putInt(SELECTED_YEAR_KEY, selectedYear);
        outState.putInt(SELECTED_MONTH_KEY, selectedMonth);
        outState.putInt(SELECTED_DAY_KEY, selectedDay);
    }

    /**
     * Replaces the leave unspecified button by setting the text displayed.
     *
     * @param text The text to display.
     */
    public void setRejectButtonText(CharSequence text) {
        rejectButton = text;
    }
}
