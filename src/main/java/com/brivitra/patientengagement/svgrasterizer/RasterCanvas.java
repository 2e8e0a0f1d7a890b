package com.brivitra.patientengagement.svgrasterizer;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Drawing surface behind a bitmap that the rasterizer can resize, clip and reset.
 */
public interface RasterCanvas {
    Bitmap getBitmap();
    void resize(int newWidth, int newHeight);
    int getWidth2();
    int getHeight2();
    void drawPath2(Path path, Paint paint);
    void clipPath2(Path clipPath);
    void reset();
}
