package epic.mychart.android.library.graphics;

/**
 * The insulin delivery chart: the delivered (base) and ordered (activity) insulin lines of one
 * combined row.
 */
public class InsulinChart {

    private final String name;
    private final LineSeries baseLine;
    private final LineSeries activityLine;
    private final int index;

    public InsulinChart(String name, LineSeries baseLine, LineSeries activityLine, int index) {
        this.name = name;
        this.baseLine = baseLine;
        this.activityLine = activityLine;
        this.index = index;
    }
}
