// Graph of a flowsheet row's readings; GraphType is the server's graph type code of a row.
package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.trackmyhealth.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.FlowsheetRowWithReadings;

import java.util.ArrayList;
import java.util.List;

public class GraphView extends FrameLayout {

    /** Told when the graph has taken a row's readings. */
    public interface GraphListener {
        void onRowUpdated(boolean hasAbnormalReadings, String rowId);
    }

    public GraphListener graphListener;

    private final TextView messageView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<FlowsheetReading> readings = new ArrayList<>();
    private GraphType graphType = GraphType.LINE;
    private long startMillis;
    private long endMillis;
    private boolean abnormal;
    private boolean showingTrends;

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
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
        readings.clear();
        abnormal = false;
        showingTrends = false;
        messageView.setVisibility(View.GONE);
        invalidate();
    }

    /**
     * Shows the row's numeric readings taken in the range. A row that sums daily totals, drawn as a
     * line over a year, shows the trend rather than single readings.
     */
    public void setData(FlowsheetRowWithReadings row, DayWeekMonthYear range, GraphType type) {
        clear();
        graphType = type;
        startMillis = range.getStartDate().getTime();
        endMillis = range.getEndDate().getTime();
        for (Object o : row.getReadings()) {
            FlowsheetReading reading = (FlowsheetReading) o;
            long time = reading.getTakenTime().getTime();
            if (time >= startMillis && time <= endMillis) {
                readings.add(reading);
                abnormal |= reading.isAbnormal();
            }
        }
        showingTrends = range == DayWeekMonthYear.YEAR && type == GraphType.LINE && row.sumsDailyTotals();
        invalidate();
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

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (readings.isEmpty() || endMillis <= startMillis) {
            return;
        }
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (FlowsheetReading reading : readings) {
            min = Math.min(min, reading.getNumericValue());
            max = Math.max(max, reading.getNumericValue());
        }
        float radius = getResources().getDimensionPixelSize(R.dimen.wp_graph_circle_radius);
        float width = getWidth() - 2 * radius;
        float height = getHeight() - 2 * radius;
        double span = max > min ? max - min : 1;
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.wp_graph_line_width));
        float lastX = 0;
        float lastY = 0;
        for (int i = 0; i < readings.size(); i++) {
            FlowsheetReading reading = readings.get(i);
            float x = radius + (float) (width * (reading.getTakenTime().getTime() - startMillis) / (endMillis - startMillis));
            float y = radius + (float) (height * (1 - (reading.getNumericValue() - min) / span));
            paint.setColor(getResources().getColor(reading.isAbnormal() ? R.color.wp_tmh_abnormal_marker : R.color.wp_graph_normal, null));
            if (graphType == GraphType.BAR) {
                canvas.drawLine(x, radius + height, x, y, paint);
            } else {
                if (graphType == GraphType.LINE && i > 0) {
                    canvas.drawLine(lastX, lastY, x, y, paint);
                }
                canvas.drawCircle(x, y, radius, paint);
            }
            lastX = x;
            lastY = y;
        }
    }
}
