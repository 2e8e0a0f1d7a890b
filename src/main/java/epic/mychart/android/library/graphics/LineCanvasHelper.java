package epic.mychart.android.library.graphics;

import java.util.List;

/**
 * Manages data points and virtual graph space for a CanvasHelper that deals with line series: the
 * bounds take in every point of every series.
 */
final class LineCanvasHelper extends CanvasHelper {

    public void setupLines(LineSeries[] series, int viewPixelWidth, int viewPixelHeight,
                           double logicalWidth, double logicalHeight, double logicalLeftPad, double logicalRightPad,
                           double logicalTopPad, double logicalBottomPad) {
        super.setup(viewPixelWidth, viewPixelHeight, logicalWidth, logicalHeight, logicalLeftPad, logicalRightPad,
                logicalTopPad, logicalBottomPad);
        for (LineSeries line : series) {
            if (line == null) {
                continue;
            }
            for (DataPoint point : (List<DataPoint>) line.getPoints()) {
                extendMinX(point.getXValue());
                extendMaxX(point.getXValue());
                extendMinY(point.getYValue());
                extendMaxY(point.getYValue());
            }
        }
    }
}
