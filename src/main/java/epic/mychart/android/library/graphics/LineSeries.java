package epic.mychart.android.library.graphics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * a data group's series of data points (as DataPoint objects [public class]) and max and min lines
 */
public class LineSeries extends GraphSeries {

    /**
     * The list has no type and is cast to DataPoint wherever it is read.
     */
    private final List points = new ArrayList();
    private boolean anyFlagged;

    private LineSeries(String name, List data, int index) {
        super(name, index);
        // The list is new and already empty here, so clear has nothing to remove.
        points.clear();
        anyFlagged = false;
        points.addAll(data);
        for (DataPoint point: (List<DataPoint>) points) {
            // Records whether any point is flagged, so hasFlaggedPoint needs no scan.
            anyFlagged = anyFlagged || point.isFlagged();
        }
    }

    /**
     * Check every series in the dataGroup for data points.
     *
     * @param allSets the series to check.
     * @return true when the array is null or no non-null series has data.
     */
    public static boolean allEmpty(GraphSeries[] allSets) {
        // A null array and null entries both count as having no data.
        if (allSets == null) {
            return true;
        }
        for (GraphSeries series: allSets) {
            if  (series == null) {
                continue;
            }
            if (!series.isEmpty()) {
                return false;
            }
        }
        return true;

    }

    @Override
    public int getCount() {
        return points.size();
    }

    public void addPoint(DataPoint point) {
        points.add(point);
        // The flag can only become true; no call here clears it.
        anyFlagged = anyFlagged | point.isFlagged();
    }

    public List getPoints() {
        // Callers get a view they cannot change; new points go through addPoint, which keeps the
        // flag current.
        return Collections.unmodifiableList(points);
    }


    public boolean hasFlaggedPoint() {
        return anyFlagged;
    }

    public static class LineSeriesBuilder {

        private final LineSeries series;

        public LineSeriesBuilder(String name, List data, int index) {
            series = new LineSeries(name, data, index);
        }
        public LineSeriesBuilder(String name, int index) {
            this(name, new ArrayList(), index);
        }

        public LineSeriesBuilder max(double max) {
            series.setMax(max);
            return this;
        }

        public LineSeriesBuilder label(String label) {
            series.setLabel(label);
            return this;
        }

        public LineSeries build() {
            return series;
        }

        public LineSeriesBuilder min(double min) {
            series.setMin(min);
            return this;
        }

    }
}
