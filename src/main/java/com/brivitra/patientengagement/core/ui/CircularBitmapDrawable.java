package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;

import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * CircularBitmapDrawable creates a drawable that draws a bitmap in a circle clipping region.
 */
public class CircularBitmapDrawable extends Drawable {
    private final RectF bounds = new RectF();
    private final RectF innerBounds = new RectF();
    private final Bitmap bitmap;
    /**
     * Kept as a one-element array so drawText and getTextBounds can take it without building a
     * String on each draw.
     */
    private final char[] letter;
    private final float padding;

    private final Paint fillPaint;
    private final Paint borderPaint;
    private final Paint textPaint;
    private final Paint bitmapPaint;

    private final float minPadding;
    private Bitmap cachedBitmap;
    private int textHeight;

    /**
     * Create a CircularBitmapDrawable that draws the passed in bitmap inside of a circle
     *
     * @param context
     * @param bitmap The bitmap to draw in a circle
     * @param color The color for the fill color of the circle and the border color.
     */
    public CircularBitmapDrawable(Context context,
                                  Bitmap bitmap,
                                  char letter,
                                  int color,
                                  float borderThickness) {
        this(context, bitmap, letter, color, color, borderThickness);
    }

    /**
     * Create a CircularBitmapDrawable that draws the passed in bitmap inside of a circle
     *
     * @param context
     * @param bitmap The bitmap to draw in a circle
     * @param fillColor The fill color of the circle
     * @param borderColor The border color of the circle
     */
    public CircularBitmapDrawable(Context context,
                                    Bitmap bitmap,
                                    char letter,
                                    int fillColor,
                                    int borderColor,
                                    float borderThickness) {
        this.bitmap = bitmap;
        this.letter = new char[] { letter };

        // Convert the border from dp to pixels.
        padding = UiUtil.dpToPixels(context, borderThickness);

        // Initialize paint objects for drawing
        fillPaint = new Paint();
        fillPaint.setColor(fillColor);
        fillPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setAntiAlias(true);

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        // SRC_ATOP keeps the cached bitmap within pixels already drawn, so its circle stays inside
        // the border disc.
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The fixed text color is white with slight transparency.
        textPaint.setColor(0xEEFFFFFF);

        // We don't know how the control is allowing for a border so we use some percentage of
        // the radius with a minimum of 2 dp.
        minPadding = UiUtil.dpToPixels(context, 2);

        measureTextHeight();
        updateCachedBitmap();
    }

    /**
     * Measure the text height so that we can center the baseline in the bounds.
     */
    private void measureTextHeight() {
        Rect r = new Rect();
        textPaint.getTextBounds(letter, 0, 1, r);

        textHeight = r.height();
    }

    /**
     * Create the bitmap that will be drawn with. We do this in a bitmap so that our clip doesn't get
     * clobbered by alpha based icons.
     */
    private void updateCachedBitmap() {
        // Create the bitmap that we're going to use.
        if (bitmap != null && bounds.width() > 0 && bounds.height() > 0) {
            cachedBitmap = createCircleBitmap(bitmap, innerBounds, fillPaint);
        }
    }

    /**
     * Creates a bitmap that is clipped to a circle.
     *
     * @param bitmap The source bitmap to clip.
     * @param bounds The region used for the source bitmap and the bounds of the circle clip.
     * @param fillPaint A paint that is used to clip the bitmap.
     * @return The circular clipped bitmap.
     */
    private static Bitmap createCircleBitmap(Bitmap bitmap, RectF bounds, Paint fillPaint) {
        // Clip the bitmap in the desired area.
        Bitmap src = ThumbnailUtils.extractThumbnail(bitmap, (int)bounds.width(), (int)bounds.height());

        // Create an image backed bitmap.
        Bitmap dst = Bitmap.createBitmap((int)bounds.width(), (int)bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(dst);

        // Draw a path circle.
        float radius = bounds.height() / 2;
        c.drawCircle(radius, radius, radius, fillPaint);

        // Fill the circle with our source bitmap.
        Paint drawBitmapPaint = new Paint();
        drawBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        c.drawBitmap(src, 0.0f, 0.0f, drawBitmapPaint);

        return dst;
    }

    @Override
    public void draw(Canvas canvas) {
        float outerRadius = bounds.height()/2;
        float innerRadius = innerBounds.height()/2;

        canvas.drawCircle(bounds.centerX(), bounds.centerY(), outerRadius, borderPaint);

        if (cachedBitmap != null) {
            canvas.drawBitmap(cachedBitmap, innerBounds.left, innerBounds.top, bitmapPaint);
        } else {
            canvas.drawCircle(innerBounds.centerX(), innerBounds.centerY(), innerRadius, fillPaint);

            // A space means no letter, leaving the plain fill circle.
            if (letter[0] != ' ') {
                // Adding half the glyph height to the center puts the baseline so the glyph is
                // vertically centered.
                canvas.drawText(letter, 0, 1, bounds.centerX(), bounds.centerY() + textHeight/2.0f, textPaint);
            }
        }
    }

    /**
     * Reported as translucent because the corners outside the circle are not drawn.
     */
    @Override
    public int getOpacity() { return PixelFormat.TRANSLUCENT; }

    @Override
    public void onBoundsChange(Rect newBounds) {
        super.onBoundsChange(newBounds);

        // Make the new bounds a square because bounds can change.  Otherwise when the bounds are non-square we would
        // have an ellipse instead of a circle.
        if (newBounds.width() != newBounds.height()) {
            // Centers a square with the shorter side inside the rect; a 100x60 rect at the origin
            // becomes 20,0 to 80,60.
            bounds.set(Math.max(newBounds.left, (newBounds.right+newBounds.left-(newBounds.bottom-newBounds.top)) / 2.0f),
                       Math.max(newBounds.top, (newBounds.bottom+newBounds.top-(newBounds.right-newBounds.left)) / 2.0f),
                       Math.min(newBounds.right, (newBounds.right+newBounds.left+(newBounds.bottom-newBounds.top)) / 2.0f),
                       Math.min(newBounds.bottom, (newBounds.bottom+newBounds.top+(newBounds.right-newBounds.left)) / 2.0f));

        }
        else {
            bounds.set(newBounds);
        }

        // Allocate the padding. If no padding has been specified, then make our padding
        // 5% of the radius of the circle, with a minimum of minPadding.
        float radius = bounds.height() / 2;
        // An explicit border replaces the percentage rule entirely; a radius of 100 with no border
        // gives max(5, 2dp) of padding.
        float halfInnerSize = radius - ((padding > 0) ? padding : Math.max(0.05f*radius, minPadding));

        float top = bounds.centerY()-halfInnerSize, left = bounds.centerX()-halfInnerSize;
        float bottom = bounds.centerY()+halfInnerSize, right = bounds.centerX()+halfInnerSize;

        innerBounds.set(left,top,right,bottom);
        // Text size equals the radius, so the glyph height must be measured again before drawing.
        textPaint.setTextSize(radius);
        measureTextHeight();

        // Rebuilt at every bounds change so the bitmap matches the new inner size.
        updateCachedBitmap();
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        bitmapPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        fillPaint.setColorFilter(cf);
        borderPaint.setColorFilter(cf);
        bitmapPaint.setColorFilter(cf);
        textPaint.setColorFilter(cf);
    }
}
