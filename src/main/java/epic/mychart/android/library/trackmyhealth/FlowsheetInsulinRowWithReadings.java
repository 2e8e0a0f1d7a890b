package epic.mychart.android.library.trackmyhealth;

import epic.mychart.android.library.customobjects.DayWeekMonthYear;

import java.util.ArrayList;
import java.util.List;

/**
 * The combined insulin delivery row: the delivered and ordered insulin rows shown as one cell.
 * Readings of both rows are added to this row; {@link #updateForRange} sorts them back into the
 * two rows for the selected range.
 */
class FlowsheetInsulinRowWithReadings extends FlowsheetTwoRowsWithReadings {

    private final FlowsheetRowWithReadings deliveredRow;
    private final FlowsheetRowWithReadings orderedRow;
    private final String units;

    FlowsheetInsulinRowWithReadings(FlowsheetRowWithReadings deliveredRow, FlowsheetRowWithReadings orderedRow, String title, String units) {
        super(deliveredRow, orderedRow, "insulin", title);
        this.deliveredRow = deliveredRow;
        this.orderedRow = orderedRow;
        this.units = units;
    }

    /**
     * Sorts this row's readings into the delivered and ordered rows, keeping those taken on or
     * after the range's start (all of them for a null range).
     */
    void updateForRange(DayWeekMonthYear range) {
        List delivered = new ArrayList();
        List ordered = new ArrayList();
        for (Object o : getReadings()) {
            FlowsheetReading reading = (FlowsheetReading) o;
            if (range != null && reading.getTakenTime().before(range.getStartDate())) {
                continue;
            }
            if (reading.isInsulinDelivered()) {
                delivered.add(reading);
            } else if (reading.isInsulinOrdered()) {
                ordered.add(reading);
            }
        }
        deliveredRow.setReadings(delivered);
        orderedRow.setReadings(ordered);
    }

    FlowsheetRowWithReadings getFirstRowWithReadings() {
        return deliveredRow;
    }

    FlowsheetRowWithReadings getSecondRowWithReadings() {
        return orderedRow;
    }

    /** The insulin chart's base line: the delivered insulin. */
    FlowsheetRowWithReadings getBaseRow() {
        return deliveredRow;
    }

    /** The insulin chart's activity line: the ordered insulin. */
    FlowsheetRowWithReadings getActivityRow() {
        return orderedRow;
    }

    /** The sampling interval of the insulin chart: the delivered row's first accumulation period. */
    String getInterval() {
        List periods = deliveredRow.getRow().getAccumulationPeriods();
        return periods == null || periods.isEmpty() ? "" : (String) periods.get(0);
    }

    @Override
    String getTitle() {
        return units;
    }
}
