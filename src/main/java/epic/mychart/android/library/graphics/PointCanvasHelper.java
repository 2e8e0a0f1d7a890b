package epic.mychart.android.library.graphics;

import java.util.List;

/**
 * Manages data points and virtual graph space for a CanvasHelper that deals with point series:
 * each point is placed by its time and value (points without a value sit at 0).
 */
final class PointCanvasHelper extends CanvasHelper {

    public void setupPoints(LineSeries[] series, int viewPixelWidth, int viewPixelHeight,
                            double logicalWidth, double logicalHeight, double logicalLeftPad, double logicalRightPad,
                            double logicalTopPad, double logicalBottomPad) {
        super.setup(viewPixelWidth, viewPixelHeight, logicalWidth, logicalHeight, logicalLeftPad, logicalRightPad,
                logicalTopPad, logicalBottomPad);
        for (LineSeries line : series) {
            for (DataPoint point : (List<DataPoint>) line.getPoints()) {
                extendMinX(point.getXValue());
                extendMaxX(point.getXValue());
                extendMinY(point.getYValue());
                extendMaxY(point.getYValue());
            }
        }
    }
}
