/*
 * Binds a flat list of readings for one flowsheet row to a RecyclerView.
 * FlowsheetReadingSectionHeader items are drawn as section headers (view type 2) and every other
 * reading as a detail cell (view type 1). Tapping a reading collects the readings from the same
 * period and opens AddFlowsheetReadingsActivity through the owning fragment, so the result returns
 * to that fragment under request code 12345.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.SectionHeaderViewHolder;

import java.util.HashMap;
import java.util.List;

class FlowsheetReadingAdapter extends RecyclerView.Adapter {

    private Fragment fragment;
    private Flowsheet flowsheet;
    private FlowsheetRowWithReadings row;
    /**
     * Every element must be a FlowsheetReading, because positions are cast directly when typing
     * and binding.
     */
    private List readings;

    public FlowsheetReadingAdapter(Fragment fragment, Flowsheet flowsheet, FlowsheetRowWithReadings row, List readings) {
        super();
        this.fragment = fragment;
        this.flowsheet = flowsheet;
        this.row = row;
        this.readings = readings;
    }

    @Override
    public int getItemCount() {
        return readings.size();
    }

    @Override
    public int getItemViewType(int position) {
        FlowsheetReading reading = (FlowsheetReading) readings.get(position);
        if (reading instanceof FlowsheetReadingSectionHeader) {
            // Headers get type 2 and all other readings type 1; onCreateViewHolder maps these to a
            // header holder or a reading cell.
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FlowsheetReading reading = (FlowsheetReading) readings.get(position);
        if (reading instanceof FlowsheetReadingSectionHeader) {
            ((SectionHeaderViewHolder)holder).setTitleWithDefaultPadding(((FlowsheetReadingSectionHeader) reading).getSectionTitle(fragment.getContext()), fragment.getContext());
        } else {
            ((FlowsheetReadingViewHolder)holder).bind(flowsheet, row, reading, new FlowsheetReadingViewHolder.ReadingClickListener() {
                @Override
                public void onReadingClicked(Flowsheet flowsheet, FlowsheetRowWithReadings readings, FlowsheetReading reading) {

                    // Now we need to see if time period this reading is in is editable or not
                    boolean dateHasValues = reading.isEditable();
                    // When the reading itself is not editable, a two-reading item falls back to
                    // its second reading. For example, isEditable false and isSecondReadingValid
                    // true gives dateHasValues true.
                    if (!dateHasValues && reading instanceof FlowsheetTwoReadings) {
                        // For two-reading rows, use the second reading's validity
                        dateHasValues = ((FlowsheetTwoReadings)reading).isSecondReadingValid();
                    }

                    // Collect the readings taken in the same period as this reading
                    HashMap<String, FlowsheetReading> flowsheetReadingHashMap = TrackMyHealthUtils.getReadingsMapForDate(flowsheet, reading.getTakenTime());

                    // Pass the reading into the AddFlowsheetReadingsActivity, so we can display the correct information
                    Intent addReadingIntent = AddFlowsheetReadingsActivity.createIntentWithDate(fragment.getContext(), FlowsheetReadingAdapter.this.flowsheet, reading.getTakenTime(), flowsheetReadingHashMap, !dateHasValues);
                    // The field flowsheet, not the listener's parameter, goes into the intent, and
                    // the last argument is the inverse of dateHasValues. Starting from the
                    // fragment routes the result to its onActivityResult.
                    fragment.startActivityForResult(addReadingIntent, 12345);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // getItemViewType returns only 1 or 2, so the trailing null is not reached for types it
        // produces.
        switch (viewType) {
            case 1:
                View flowsheetRowReadingView = inflater.inflate(R.layout.wp_tmh_flowsheet_row_detail_cell, parent, false);
                return new FlowsheetReadingViewHolder(flowsheetRowReadingView);
            case 2:
                View headerView = inflater.inflate(R.layout.wp_section_header_view_holder, parent, false);
                return new SectionHeaderViewHolder(headerView);
        }
        return null;
    }
}
