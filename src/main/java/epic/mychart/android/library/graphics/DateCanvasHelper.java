/*
 * Sets up a CanvasHelper whose x bounds span a start and end date in epoch milliseconds and whose
 * y bounds span the min and max of each RunningStats in a StatsGroup. setupDates resets the bounds
 * through setup, stores the data and dates, then widens x and y in that order.
 */
package epic.mychart.android.library.graphics;

import java.util.Date;

/**
 * Manages data points and virtual graph space for a CanvasHelper that deals with dates
 *
 */
public class DateCanvasHelper extends CanvasHelper {
    private StatsGroup data;
    private Date startDate;
    private Date endDate;

    private void updateDateRange() {
        // Both dates must be non-null, or getTime throws a NullPointerException.
        extendMinX(startDate.getTime());
        extendMaxX(endDate.getTime());
    }

    private void includeDataPoints() {
        if (data == null) {
            return;
        }
        for(RunningStats runningStats: data.getStats()) {
            // Null entries are skipped, so they add nothing to the y bounds.
            if (runningStats != null) {
                extendMinY(runningStats.getMin());
                extendMaxY(runningStats.getMax());
            }
        }
    }

    public void setupDates(StatsGroup data, int pixelWidth, int pixelHeight, double logicalWidth, double logicalHeight, double logicalLeftPadding,
                      double logicalRightPadding, double logicalTopPadding, double logicalBottomPadding, Date startDate, Date endDate) {
        // The parent setup resets all bounds, so it must run before the extend calls or their
        // results would be wiped.
        super.setup(pixelWidth, pixelHeight, logicalWidth, logicalHeight, logicalLeftPadding, logicalRightPadding, logicalTopPadding, logicalBottomPadding);
        this.data = data;
        this.startDate = startDate;
        this.endDate = endDate;
        updateDateRange();
        includeDataPoints();
    }
}
