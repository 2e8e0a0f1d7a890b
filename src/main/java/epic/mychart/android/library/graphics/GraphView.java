// Graph of a flowsheet row's readings; GraphType is the server's graph type code of a row. It shows
// the row as the line, bar or point graph view its type names.
package epic.mychart.android.library.graphics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.trackmyhealth.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.FlowsheetRowWithReadings;
import epic.mychart.android.library.trackmyhealth.ReadingChartBuilder;

public class GraphView extends FrameLayout {

    /** Told when the graph has taken a row's readings. */
    public interface GraphListener {
        void onRowUpdated(boolean hasAbnormalReadings, String rowId);
    }

    public GraphListener graphListener;

    private final TextView messageView;
    private final LineGraphView lineGraph;
    private final BarGraphView barGraph;
    private final PointGraphView pointGraph;
    private boolean abnormal;
    private boolean showingTrends;

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineGraph = new LineGraphView(context, null);
        barGraph = new BarGraphView(context, null);
        pointGraph = new PointGraphView(context, null);
        for (View graph : new View[]{lineGraph, barGraph, pointGraph}) {
            graph.setVisibility(View.GONE);
            addView(graph, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setVisibility(View.GONE);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** How a row's readings are drawn, by the code the server sends in GraphTypes. */
    public enum GraphType {
        LINE("1"),
        BAR("2"),
        POINT("3");

        private final String code;

        GraphType(String code) {
            this.code = code;
        }

        /** @return the type with this code, LINE when no type has it. */
        public static GraphType getEnum(String code) {
            for (GraphType type : values()) {
                if (type.code.equals(code)) {
                    return type;
                }
            }
            return LINE;
        }
    }

    public void clear() {
        lineGraph.setVisibility(View.GONE);
        barGraph.setVisibility(View.GONE);
        pointGraph.setVisibility(View.GONE);
        abnormal = false;
        showingTrends = false;
        messageView.setVisibility(View.GONE);
        invalidate();
    }

    /**
     * Shows the row's readings taken in the range: a bar graph of daily totals, a line or points.
     * A row that sums daily totals, drawn as a line over a year, shows the trend rather than single
     * readings.
     */
    public void setData(FlowsheetRowWithReadings row, DayWeekMonthYear range, GraphType type) {
        clear();
        long startMillis = range.getStartDate().getTime();
        long endMillis = range.getEndDate().getTime();
        for (Object o : row.getReadings()) {
            FlowsheetReading reading = (FlowsheetReading) o;
            long time = reading.getTakenTime().getTime();
            if (time >= startMillis && time <= endMillis) {
                abnormal |= reading.isAbnormal();
            }
        }
        GraphDataView graph;
        if (type == GraphType.BAR) {
            barGraph.setupBarData(ReadingChartBuilder.buildChart(row, range.getStartDate()));
            graph = barGraph;
        } else if (type == GraphType.POINT) {
            pointGraph.setupDataSet(ReadingChartBuilder.buildChartSeries(row, range.getStartDate()));
            graph = pointGraph;
        } else {
            lineGraph.setupDataSet(ReadingChartBuilder.buildChartSeries(row, range.getStartDate()));
            graph = lineGraph;
        }
        graph.setDatesForRange(range);
        graph.setVisibility(View.VISIBLE);
        graph.invalidate();
        showingTrends = range == DayWeekMonthYear.YEAR && type == GraphType.LINE && row.sumsDailyTotals();
        if (graphListener != null) {
            graphListener.onRowUpdated(abnormal, row.getKey());
        }
    }

    public boolean isShowingTrends() {
        return showingTrends;
    }

    public boolean hasAbnormalReadings() {
        return abnormal;
    }

    public void showMessage(String message) {
        clear();
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }
}
