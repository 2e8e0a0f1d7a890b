package epic.mychart.android.library.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Common utility functions for graphs.
 *
 */
final class GraphUtils {
    private GraphUtils() {}

    /**
     * Round the number to at most the given number of decimal places and format as a string.
     * Values of a billion or a million and above are shown as bucket labels, values of a thousand
     * and above get a K suffix.
     *
     * @param value value to format.
     * @param maximumDecimalPlaces the number of decimal places to consider.
     * @return the formatted string.
     */
    static String formatValue(double value, int maximumDecimalPlaces) {
        int[] values = {1000000000, 1000000};
        String[] bucketLabels = {"B", "M"};
        double absValue = Math.abs(value);
        for (int i = 0; i < 2; i++) {
            // Checked from a billion down; a value exactly at a bucket is shown as 1B or 1M, and a
            // larger one as >1B, >1M, <-1B or <-1M.
            if (isEqual(absValue, values[i])) {
                return value >= 0 ? "1" + bucketLabels[i] : "-1" + bucketLabels[i];
            }
            if (absValue > values[i]) {
                return value >= 0 ? ">1" + bucketLabels[i] : "<-1" + bucketLabels[i];
            }
        }

        // This number is formatted with the US decimal separator.

        // Round the number regardless of size.
        StringBuilder format = new StringBuilder("0");

        if (maximumDecimalPlaces> 0) {
            // This isn't an integer format.
            format.append(".");
        }

        // Optional digits: with 2 places the pattern is "0.##", so 1.5 is shown as "1.5" and 1.0
        // as "1".
        for(int i = 0; i < maximumDecimalPlaces; i++) {
            format.append("#");
        }
        DecimalFormat formatter = new DecimalFormat(format.toString(), new DecimalFormatSymbols(Locale.US));
        formatter.setRoundingMode(RoundingMode.HALF_UP);


        String label;
        // Example: 12345 with 1 decimal place gives "12.3K".
        if (absValue >= 1000) {
            // Above thousands suffix with a K.
            label = formatter.format(value / 1000) +  "K";
        }  else {
            label = formatter.format(value);
        }

        return label;
    }

    /**
     * Draw a polygon of any number of sides.
     *
     * @param canvas canvas to draw on.
     * @param xLeft x start point.
     * @param yTop y start point.
     * @param radius radius for circle in which to inscribe the polygon.
     * @param sides number of sides.
     * @param color color to draw the polygon.
     */
    public static void drawPolygon(Canvas canvas, double xLeft, double yTop, float radius, int sides, int color) {

        // Draw the polygon
        double increment = 2* Math.PI/sides;
        Path path = new Path();
        // Starts at the top of the circle and goes round clockwise; the last vertex is back at the
        // start.
        path.moveTo((float) xLeft, (float) yTop - radius);
        for (int i = 1; i <= sides; i++) {
            double value = increment * i;
            path.lineTo((float) (xLeft + radius * Math.sin(value)), (float) (yTop - radius * Math.cos(value)));
        }
        path.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }


    /**
     * Returns whether the number is zero within a tolerance of 0.00001.
     *
     * @param value The value to compare to zero.
     * @return True if the number represents a zero value; otherwise, false.
     */
    static boolean isZero(double value) {
        return isEqual(value, 0.0);
    }


    /**
     * Check that two numbers are equal within a tolerance of 0.00001.
     *
     * @param first the first value to compare.
     * @param other the second value to compare.
     * @return true when the two values have the same value; otherwise, false.
     */
    static boolean isEqual(double first, double other) {
        // Uses an absolute tolerance, so it holds the same way for very large and very small
        // values.
        return Math.abs(first - other) < 0.00001;
    }


    /**
     * Convenience method for checking that a character sequence has text.
     *
     * @param str The character sequence to check.
     * @return True when the given character sequence is null, empty or only whitespace; otherwise, false.
     */
    public static boolean isBlank(CharSequence str) {
        return str == null || str.toString().trim().isEmpty();
    }
}
