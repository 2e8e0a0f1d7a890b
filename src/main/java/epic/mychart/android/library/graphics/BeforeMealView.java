package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import epic.mychart.android.library.R;

/**
 * The before meal legend item; its marker is a square outline, where the after meal one is a
 * triangle.
 */
public class BeforeMealView extends View {

    public BeforeMealView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Draw a marker that surrounds a data point
     * @param context Context - the context
     * @param canvas Canvas - the canvas for drawing
     * @param x double - x position of the center of the marker, in pixels
     * @param y double - y position of the center of the marker, in pixels
     * @param color int - color for drawing the marker
     */
    public static void drawBeforeMealMarker(Context context, Canvas canvas, double x, double y, int color) {
        float beforeMealRadius = context.getResources().getDimensionPixelSize(R.dimen.wp_graph_circle_radius) * 1.25f;
        GraphUtils.drawPolygon(canvas, x, y, beforeMealRadius * 2f, 4, color);
        GraphUtils.drawPolygon(canvas, x, y, beforeMealRadius, 4, context.getResources().getColor(R.color.wp_graph_canvas_background));
    }
}
