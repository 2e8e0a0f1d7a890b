/*
 * Wraps a date picker dialog that reports the user's choice to a host activity implementing
 * DatePickerListener. The constructor fixes a default date, using today in the given time zone for
 * any negative part. Setters supply an optional title, message and button labels before the dialog
 * is built. onCreateDialog configures DatePickerDialogBuilder with the default date, the buttons,
 * this fragment as listener, and a past or future limit. onDateChanged tracks the selection,
 * onClick and onDismiss report to the listener, and onSaveInstanceState with onCreate carry the
 * configuration across recreation.
 */
package epic.mychart.android.library.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;
import com.brivitra.patientengagement.todo.shared.DatePickerDialogBuilder;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.TextHelper;

import java.util.Calendar;
import java.util.TimeZone;

public class DatePickerFragment extends DialogFragment implements DatePicker.OnDateChangedListener,
        DialogInterface.OnClickListener {

    public interface DatePickerListener {
        /**
         * Month follows java.util.Calendar numbering, starting at 0 for January, as the picker
         * delivers it. Passing -1 for all three reports a date left unspecified.
         */
        boolean onDateSelected(DatePickerFragment source, int year, int month, int day);
        void onDateCancelled();
    }

    private static final String selectedYearKey = null;
    private static final String selectedMonthKey = null;
    private static final String selectedDayKey = null;

    /**
     * Decides what onDismiss reports: LeaveUnspecified sends -1 values through onDateSelected,
     * Cancel calls onDateCancelled, and Select adds nothing.
     */
    private enum DismissType {
        Select, LeaveUnspecified, Cancel
    }

    /**
     * All sets no limit, Past caps the picker at the current moment, and Future starts it there.
     */
    public enum AllowedDateType {
        All, Past, Future
    }

    private DatePickerListener listener;
    private int defaultYear;
    private int defaultMonth;
    private int defaultDay;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private TimeZone timeZone;
    private AllowedDateType allowedType;
    private CharSequence message;
    private CharSequence title;
    private CharSequence acceptButton;
    private CharSequence rejectButton;
    /**
     * Fixed at Cancel, so onDismiss takes the cancellation branch whenever a listener is still
     * held.
     */
    private final DismissType dismissType = DismissType.Cancel;

    /**
     * The framework uses this constructor when it recreates the fragment. The -1 values make the
     * default today in the device zone, and onCreate then restores the saved values over it.
     */
    public DatePickerFragment() {
        this(-1, -1, -1, AllowedDateType.All, null);
    }

    public DatePickerFragment(int defaultYear, int defaultMonth, int defaultDay,
            AllowedDateType allowedType, TimeZone timeZone) {
        this.allowedType = allowedType;
        // A null zone falls back to the device default, so timeZone is never null afterwards and
        // the getID call in onSaveInstanceState can rely on it.
        this.timeZone = timeZone != null ? timeZone : TimeZone.getDefault();

        // Invalid dates, allow use of the timezone to determine a proper default date.
        if (defaultYear < 0 || defaultMonth < 0 || defaultDay < 0) {
            // Only negative parts are replaced. Example: (-1, 5, 10) keeps month 5 (June, counting
            // from 0) and day 10, and takes the current year in the chosen zone and locale.
            Calendar calendar = Calendar.getInstance(this.timeZone,
                    LocaleUtil.getAndroidFormatterLocale());
            this.defaultYear = defaultYear < 0 ? calendar.get(Calendar.YEAR) : defaultYear;
            this.defaultMonth = defaultMonth < 0 ? calendar.get(Calendar.MONTH) : defaultMonth;
            this.defaultDay = defaultDay < 0 ? calendar.get(Calendar.DAY_OF_MONTH) : defaultDay;
        } else {
            this.defaultYear = defaultYear;
            this.defaultMonth = defaultMonth;
            this.defaultDay = defaultDay;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity itself must be the listener; a failed cast is rethrown with a
            // message naming the activity.
            listener = (DatePickerListener) activity;
        } catch (ClassCastException exception) {
            throw new ClassCastException(activity.toString()
                    + " does not implement " + DatePickerListener.class.getName());
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // -1 is DialogInterface.BUTTON_POSITIVE, so the tracked selection is reported; buttons
            // other than the two handled here are ignored.
            case -1:
                if (listener != null) {
                    listener.onDateSelected(this, selectedYear, selectedMonth, selectedDay);
                }
                break;
            // -2 is DialogInterface.BUTTON_NEGATIVE, so -1 for year, month and day reports the
            // date as left unspecified.
            case -2:
                if (listener != null) {
                    listener.onDateSelected(this, -1, -1, -1);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Values restored here overwrite what the no-argument constructor computed, so the rebuilt
        // dialog keeps the original default date, zone and labels.
        if (savedInstanceState != null) {
            defaultYear = savedInstanceState.getInt("epic.mychart.android.library.fragments.WPDatePickerFragment#defaultYear");
            defaultMonth = savedInstanceState.getInt("epic.mychart.android.library.fragments.WPDatePickerFragment#defaultMonth");
            defaultDay = savedInstanceState.getInt("epic.mychart.android.library.fragments.WPDatePickerFragment#defaultDay");
            allowedType = AllowedDateType.valueOf(savedInstanceState.getString(
                    "epic.mychart.android.library.fragments.WPDatePickerFragment#allowedType"));
            timeZone = TimeZone.getTimeZone(savedInstanceState.getString(
                    "epic.mychart.android.library.fragments.WPDatePickerFragment#tz"));
            message = savedInstanceState.getCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#message");
            title = savedInstanceState.getCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#title");
            acceptButton = savedInstanceState.getCharSequence(
                    "epic.mychart.android.library.fragments.WPDatePickerFragment#acceptButton");
            rejectButton = savedInstanceState.getCharSequence(
                    "epic.mychart.android.library.fragments.WPDatePickerFragment#rejectButton");

            selectedYear = savedInstanceState.getInt(selectedYearKey);
            selectedMonth = savedInstanceState.getInt(selectedMonthKey);
            selectedDay = savedInstanceState.getInt(selectedDayKey);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialogBuilder builder =
                new DatePickerDialogBuilder(getActivity());
        Calendar currentCalendar = Calendar.getInstance(timeZone,
                LocaleUtil.getAndroidFormatterLocale());
        // clear() zeroes every field, including the time of day, so only the given year, month and
        // day remain in the calendar handed to the builder.
        currentCalendar.clear();
        currentCalendar.set(defaultYear, defaultMonth, defaultDay);
        builder.setSelectedDate(currentCalendar);

        // The selection restarts at the default date on every build, so pressing accept without
        // touching the picker reports the default date.
        selectedYear = defaultYear;
        selectedMonth = defaultMonth;
        selectedDay = defaultDay;

        if (!TextHelper.isEmpty(message)) {
            builder.setMessage(message);
        }

        // Local copies leave the fields as they are, so an unset label gets built-in text for this
        // dialog only and is still saved as unset.
        CharSequence thisRejectButton = rejectButton;
        CharSequence thisAcceptButton = acceptButton;
        if (TextHelper.isEmpty(thisRejectButton)) {
            thisRejectButton = getString(R.string.wp_datetimepicker_buttonLeaveUnspecified);
        }
        if (TextHelper.isEmpty(thisAcceptButton)) {
            thisAcceptButton = getString(R.string.wp_generic_done);
        }

        builder.setNegativeButton(thisRejectButton, this);
        builder.setPositiveButton(thisAcceptButton, this);

        if (!TextHelper.isEmpty(title)) {
            builder.setTitle(title);
        }

        // Registering this fragment as dismiss, click and date-changed listener is how onDismiss,
        // onClick and onDateChanged receive the dialog's events.
        builder.setOnDismissListener(this);
        builder.setOnDateChangedListener(this);

        // The limit is the current instant in the fragment's zone; All matches no case and leaves
        // the range open.
        Calendar limitCalendar = Calendar.getInstance(timeZone,
                LocaleUtil.getAndroidFormatterLocale());
        switch (allowedType) {
            case Past:
                builder.setMaxDate(limitCalendar);
                break;
            case Future:
                builder.setMinDate(limitCalendar);
                break;
        }

        return builder.create();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        selectedYear = year;
        selectedMonth = monthOfYear;
        selectedDay = dayOfMonth;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is cleared after this one report, so a later dismiss reports nothing.
        if (listener != null) {
            if (dismissType == DismissType.LeaveUnspecified) {
                listener.onDateSelected(this, -1, -1, -1);
            } else if (dismissType == DismissType.Cancel) {
                listener.onDateCancelled();
            }
            listener = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("epic.mychart.android.library.fragments.WPDatePickerFragment#defaultYear", defaultYear);
        outState.putInt("epic.mychart.android.library.fragments.WPDatePickerFragment#defaultMonth", defaultMonth);
        outState.putInt("epic.mychart.android.library.fragments.WPDatePickerFragment#defaultDay", defaultDay);
        // The zone is saved by ID, and onCreate rebuilds it with TimeZone.getTimeZone.
        outState.putString("epic.mychart.android.library.fragments.WPDatePickerFragment#tz", timeZone.getID());
        outState.putCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#message", message);
        // The enum is saved by name and read back with valueOf in onCreate.
        outState.putString("epic.mychart.android.library.fragments.WPDatePickerFragment#allowedType", allowedType.name());
        outState.putCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#title", title);
        outState.putCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#acceptButton", acceptButton);
        outState.putCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#rejectButton", rejectButton);

        outState.putInt(selectedYearKey, selectedYear);
        outState.putInt(selectedMonthKey, selectedMonth);
        outState.putInt(selectedDayKey, selectedDay);
    }

    /**
     * Takes effect only if set before onCreateDialog runs; an empty or null value shows the
     * generic done label.
     */
    public void setAcceptButton(CharSequence acceptButton) {
        this.acceptButton = acceptButton;
    }

    /**
     * An empty or null message leaves the dialog without a message.
     */
    public void setMessage(CharSequence message) {
        this.message = message;
    }

    /**
     * Takes effect only if set before onCreateDialog runs; an empty or null value shows the
     * leave-unspecified label.
     */
    public void setRejectButton(CharSequence rejectButton) {
        this.rejectButton = rejectButton;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }
}
