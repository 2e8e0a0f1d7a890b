package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import epic.mychart.android.library.R;

/**
 * The after meal legend item
 */
public class AfterMealView extends View
{

    public AfterMealView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AfterMealView(
            Context context,
            AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
    }


    /**
     * Draw a marker that surrounds a data point
     * @param context Context - the context
     * @param canvas Canvas - the canvas for drawing
     * @param x double - x position of the center of the marker, in pixels
     * @param y double - y position of the center of the marker, in pixels
     * @param color int - color for drawing the marker
     */
    public static void drawAfterMealMarker(Context context, Canvas canvas, double x, double y, int color)
    {
        // The inner triangle is 1.25 times the data-point circle radius and the outer one 2.5
        // times that, so with a radius of 8 px they are 10 px and 25 px.
        float afterMealRadius = context.getResources().getDimensionPixelSize(R.dimen.wp_graph_circle_radius) * 1.25f;
        GraphUtils.drawPolygon(canvas, x, y, afterMealRadius * (float) 2.5, 3, color);
        // Drawing the smaller triangle in the canvas background color over the filled outer one
        // leaves only a triangular outline.
        GraphUtils.drawPolygon(canvas, x, y, afterMealRadius, 3, context.getResources().getColor(R.color.wp_graph_canvas_background));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int afterMealNormalColor = getResources().getColor(R.color.wp_graph_normal);
        float xPosition = getWidth() /  2f;
        // Shifted up by a dimension offset rather than centered exactly, so the legend marker sits
        // where the offset places it.
        float yPosition = getHeight() / 2f - getResources().getDimension(R.dimen.wp_tmh_graph_legend_after_meal_offset);
        AfterMealView.drawAfterMealMarker(getContext(), canvas, xPosition, yPosition, afterMealNormalColor);
    }
}
