/*
 * Builds the reading list from the episode's cached row details, not from the network.
 * onCreateView reads the flowsheet and row id from the arguments, picks the default month range
 * and calls refresh; setPeriod stores a new range and calls refresh again. refresh walks the
 * cached readings from newest to oldest, stops at the start of the period, adds a month header
 * whenever the month changes, and gives the mixed list to FlowsheetReadingAdapter. The fragment
 * must be created through newInstance, because onCreateView calls requireArguments.
 */
package epic.mychart.android.library.trackmyhealth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The readings of one flowsheet row in the selected range, newest first, under a header per month.
 * Blood pressure rows pair each systolic reading with the diastolic one taken at the same time.
 */
public class FlowsheetRowFragment extends BaseFragment {

    private static final String ARG_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.FlowsheetRowFragment#ARG_FLOWSHEET";
    private static final String ARG_ROW_ID = "epic.mychart.android.library.trackmyhealth.FlowsheetRowFragment#ARG_ROW_ID";

    private Flowsheet flowsheet;
    private String rowId;
    /**
     * A null period means no lower bound, and refresh then lists every cached reading.
     */
    private DayWeekMonthYear period;
    private RecyclerView recyclerView;

    static FlowsheetRowFragment newInstance(Flowsheet flowsheet, String rowId) {
        FlowsheetRowFragment fragment = new FlowsheetRowFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_FLOWSHEET, flowsheet);
        args.putString(ARG_ROW_ID, rowId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        flowsheet = requireArguments().getParcelable(ARG_FLOWSHEET);
        rowId = requireArguments().getString(ARG_ROW_ID);
        // The month range position and the period both depend on whether the layout runs right to
        // left.
        boolean rightToLeft = com.brivitra.patientengagement.core.utilities.LocaleUtil.isRightToLeft(getContext());
        period = DayWeekMonthYear.get(TrackMyHealthUtils.getMonthRangePosition(rightToLeft), rightToLeft);
        // The list is built in code and is the fragment's whole view. refresh does nothing until
        // this field is set.
        recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        refresh();
        return recyclerView;
    }

    void setPeriod(DayWeekMonthYear period) {
        this.period = period;
        refresh();
    }

    /** A date picked for this row opens the readings of that date. */
    void setSelectedDate(Date date) {
        TrackMyHealthUtils.startAddReadingsActivity(this, flowsheet, date);
    }

    void refresh() {
        // The row is looked up by id in the episode's cached details and is cast to
        // FlowsheetRowWithReadings. If it is absent, or the view is not built yet, the current
        // list stays as it is.
        FlowsheetRowWithReadings row = (FlowsheetRowWithReadings) EpisodeCache.getDetailsMap(flowsheet.getEpisodeId()).get(rowId);
        if (recyclerView == null || row == null) {
            return;
        }
        // Only FlowsheetTwoRowsWithReadings have second readings. Every other row gets an empty
        // list, so the pairing loop below finds nothing.
        List<FlowsheetReading> secondReadings = row instanceof FlowsheetTwoRowsWithReadings
                ? ((FlowsheetTwoRowsWithReadings) row).getSecondReadings() : new ArrayList<>();
        List<FlowsheetReading> readings = row.getReadings();
        // A raw list that holds FlowsheetReadingSectionHeader and FlowsheetReading items in
        // display order.
        List items = new ArrayList();
        Date lastMonth = null;
        // The cached readings are ascending, so they are walked from the end.
        for (int i = readings.size() - 1; i >= 0; i--) {
            FlowsheetReading reading = readings.get(i);
            // The walk runs from newest to oldest, so the first reading before the period start
            // ends it. For a period starting 1 March with readings on 10 Feb, 5 Mar and 20 Mar,
            // the walk lists 20 Mar and 5 Mar, then stops at 10 Feb.
            if (period != null && reading.getTakenTime().before(period.getStartDate())) {
                break;
            }
            // For readings on 20 Mar, 5 Mar and 28 Feb, a March header goes before 20 Mar and a
            // February header before 28 Feb. Each header is dated by the newest reading of its
            // month.
            if (lastMonth == null || !DateUtil.isSameMonth(lastMonth, reading.getTakenTime())) {
                lastMonth = reading.getTakenTime();
                items.add(new FlowsheetReadingSectionHeader(lastMonth));
            }
            // A pair needs exactly the same taken time. The first match wins, and a reading with
            // no match is listed alone.
            for (FlowsheetReading second : secondReadings) {
                if (second.getTakenTime().equals(reading.getTakenTime())) {
                    reading = new FlowsheetTwoReadings(reading, second);
                    break;
                }
            }
            items.add(reading);
        }
        // A new adapter replaces the old one on every refresh.
        recyclerView.setAdapter(new FlowsheetReadingAdapter(this, flowsheet, row, items));
    }
}
