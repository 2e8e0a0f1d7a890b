/*
 * Fills one recycled list row with a reading. The constructor looks up the two text views once.
 * bind then sets the time, value, colour and click handler each time the row is reused, and hands
 * the flowsheet and row to the listener along with the reading.
 */
package epic.mychart.android.library.trackmyhealth;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.DateUtil;

/**
 * One reading in a flowsheet row's reading list: its time and value (abnormal values in the
 * negative colour); a tap opens the readings of that period.
 */
class FlowsheetReadingViewHolder extends RecyclerView.ViewHolder {

    interface ReadingClickListener {
        void onReadingClicked(Flowsheet flowsheet, FlowsheetRowWithReadings row, FlowsheetReading reading);
    }

    private final TextView timeView;
    private final TextView valueView;

    FlowsheetReadingViewHolder(View itemView) {
        super(itemView);
        timeView = itemView.findViewById(R.id.wp_flowsheet_row_time);
        valueView = itemView.findViewById(R.id.wp_flowsheet_row_reading);
    }

    void bind(final Flowsheet flowsheet, final FlowsheetRowWithReadings row, final FlowsheetReading reading, final ReadingClickListener listener) {
        // Flowsheets of day readings show only the date of each reading, and all other flowsheets
        // show the time.
        DateUtil.DateFormatType format = flowsheet.isDayReadings() ? DateUtil.DateFormatType.DATE : DateUtil.DateFormatType.TIME;
        timeView.setText(DateUtil.formatDateWithType(itemView.getContext(), reading.getTakenTime(), format));
        // The number of decimal places comes from the row, so every reading in one row is
        // formatted to the same precision.
        valueView.setText(reading.getFormattedValue(itemView.getContext(), row.getDecimalPlaces()));
        valueView.setTextColor(TrackMyHealthUtils.getColorForState(itemView.getContext(), reading.isAbnormal()));
        // The click handler is replaced on every bind, so a recycled view reports the reading it
        // now shows, not the one it showed before.
        itemView.setOnClickListener(v -> listener.onReadingClicked(flowsheet, row, reading));
    }
}
