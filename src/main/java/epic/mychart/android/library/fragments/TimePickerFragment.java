/*
 * Time picker dialog of the library, the time counterpart of DatePickerFragment: it opens on the
 * given hour and minute, can keep the choice to the past or the future of the current time, and
 * reports the chosen time (or -1, -1 when the time is left unspecified) to the hosting activity,
 * which must implement TimePickerListener.
 */
package epic.mychart.android.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.TextHelper;

import java.util.Calendar;
import java.util.TimeZone;

public class TimePickerFragment extends DialogFragment implements TimePicker.OnTimeChangedListener,
        DialogInterface.OnClickListener {

    public interface TimePickerListener {
        boolean onTimeSelected(TimePickerFragment source, int hour, int minute);
        void onTimeCancelled(boolean dismissed);
    }

    public enum AllowedTimeType {
        All, Past, Future
    }

    private static final String DEFAULT_HOUR = "epic.mychart.android.library.fragments.WPTimePickerFragment#defaultHour";
    private static final String DEFAULT_MINUTE = "epic.mychart.android.library.fragments.WPTimePickerFragment#defaultMinute";
    private static final String TIME_ZONE = "epic.mychart.android.library.fragments.WPTimePickerFragment#tz";
    private static final String ALLOWED_TYPE = "epic.mychart.android.library.fragments.WPTimePickerFragment#allowedType";

    private TimePickerListener listener;
    private int selectedHour;
    private int selectedMinute;
    private boolean selected;
    private CharSequence title;
    private CharSequence subtitle;
    private CharSequence message;
    private CharSequence positiveText;
    private CharSequence negativeText;

    /**
     * A negative hour or minute opens on the current time in the time zone; a null zone is the
     * device's.
     */
    public static TimePickerFragment newInstance(int hour, int minute, AllowedTimeType allowedType, TimeZone timeZone) {
        TimeZone zone = timeZone != null ? timeZone : TimeZone.getDefault();
        Calendar now = Calendar.getInstance(zone);
        Bundle args = new Bundle();
        args.putInt(DEFAULT_HOUR, hour < 0 ? now.get(Calendar.HOUR_OF_DAY) : hour);
        args.putInt(DEFAULT_MINUTE, minute < 0 ? now.get(Calendar.MINUTE) : minute);
        args.putString(TIME_ZONE, zone.getID());
        args.putString(ALLOWED_TYPE, allowedType.name());
        TimePickerFragment fragment = new TimePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TimePickerListener) {
            listener = (TimePickerListener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        selectedHour = args.getInt(DEFAULT_HOUR);
        selectedMinute = args.getInt(DEFAULT_MINUTE);

        TimePicker picker = new TimePicker(requireContext());
        picker.setIs24HourView(DateFormat.is24HourFormat(requireContext()));
        picker.setHour(selectedHour);
        picker.setMinute(selectedMinute);
        picker.setOnTimeChangedListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setView(picker);
        CharSequence dialogTitle = TextHelper.isEmpty(subtitle) ? title
                : TextHelper.isEmpty(title) ? subtitle : title + "\n" + subtitle;
        if (!TextHelper.isEmpty(dialogTitle)) {
            builder.setTitle(dialogTitle);
        }
        if (!TextHelper.isEmpty(message)) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(TextHelper.isEmpty(positiveText) ? getString(R.string.wp_generic_done) : positiveText, this);
        builder.setNegativeButton(TextHelper.isEmpty(negativeText) ? getString(R.string.wp_datetimepicker_buttonLeaveUnspecified) : negativeText, this);
        return builder.create();
    }

    /**
     * Keeps the choice on the allowed side of the current time: a Future picker moved before now,
     * or a Past picker moved after it, goes back to now.
     */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        Bundle args = requireArguments();
        AllowedTimeType allowedType = AllowedTimeType.valueOf(args.getString(ALLOWED_TYPE));
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone(args.getString(TIME_ZONE)));
        int chosen = hourOfDay * 60 + minute;
        int current = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        if ((allowedType == AllowedTimeType.Future && chosen < current)
                || (allowedType == AllowedTimeType.Past && chosen > current)) {
            view.setHour(now.get(Calendar.HOUR_OF_DAY));
            view.setMinute(now.get(Calendar.MINUTE));
            return;
        }
        selectedHour = hourOfDay;
        selectedMinute = minute;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener == null) {
            return;
        }
        selected = true;
        if (which == DialogInterface.BUTTON_POSITIVE) {
            listener.onTimeSelected(this, selectedHour, selectedMinute);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            listener.onTimeSelected(this, -1, -1);
        }
    }

    /**
     * Every dismissal is reported once, as DatePickerFragment does; dismissed is true when it came
     * without a choice (back, or a tap outside).
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onTimeCancelled(!selected);
            listener = null;
        }
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setPositiveText(CharSequence positiveText) {
        this.positiveText = positiveText;
    }

    public void setNegativeText(CharSequence negativeText) {
        this.negativeText = negativeText;
    }
}
