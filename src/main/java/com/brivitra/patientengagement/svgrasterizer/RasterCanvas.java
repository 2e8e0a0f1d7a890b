/*
 * Drawing target for rasterizing: callers draw and clip with Path and Paint, resize or reset it,
 * and read the result as a Bitmap.
 */
package com.brivitra.patientengagement.svgrasterizer;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;

public interface RasterCanvas {
    Bitmap toBitmap();
    void resize(int newWidth, int newHeight);
    int getWidth();
    int getHeight();
    void drawPath(Path path, Paint paint);
    void clipPath(Path clipPath);
    void reset();
}
