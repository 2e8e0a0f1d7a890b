/*
 * Captures another view into a bitmap, blurs it with RenderScript by shrinking, blurring,
 * enlarging and blurring again, and draws the result with a tint color over it. capture() fills
 * both bitmap fields and must run before onDraw shows anything. recycleBitmaps() frees them. Every
 * touch is consumed, and a finger lifting fires the view's click listener.
 */
package com.brivitra.patientengagement.homepage.header;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.MotionEvent;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * View that displays a blurred snapshot of any arbitrary other view.
 * This can be used to display a blurred version of another view.
 */
public class BlurredSnapshotView extends View {
    /**
     * The unblurred capture, kept so onDraw can fall back to it when no blurred bitmap exists.
     */
    private Bitmap snapshotBitmap;
    private Bitmap blurredBitmap;

    /**
     * Drawn over the whole canvas after the bitmap, so its alpha sets how strongly the snapshot is
     * tinted.
     */
    private int overlayColor;

    public BlurredSnapshotView(Context context) {
        super(context);
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size holding the blurred pixels and leaves the
     * input untouched. A RenderScript context is created and destroyed on every call, so each blur
     * pays that setup cost. ScriptIntrinsicBlur accepts radii in (0, 25].
     */
    private Bitmap blurBitmap(Bitmap bitmap, float radius) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(getContext());
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, result);
        blur.setRadius(radius);
        blur.setInput(tmpIn);
        blur.forEach(tmpOut);
        tmpOut.copyTo(result);
        rs.destroy();
        return result;
    }

    private Bitmap createBlurredScaledBitmap(Bitmap sourceBitmap, float radius, int scaledWidthDp) {
        // Scale factor that makes the width equal to the pixel value UiUtil.dpToPx returns for
        // scaledWidthDp. For example, if that value is 100 and the source is 1000x400, the ratio
        // is 0.1 and the small copy is 100x40.
        double ratio = UiUtil.dpToPx(getContext(), scaledWidthDp) / (double)sourceBitmap.getWidth();
        Bitmap smallerBitmap = Bitmap.createScaledBitmap(sourceBitmap,
                (int)(sourceBitmap.getWidth() * ratio),
                (int)(sourceBitmap.getHeight() * ratio),
                false);

        // BLURRED & SCALED VERSIONS
        Bitmap smallerBitmapBlurred = blurBitmap(smallerBitmap, radius);

        // Enlarging without filtering leaves visible blocks, and the second blur pass below
        // softens them at full size.
        Bitmap rescaledBlurredBitmap = Bitmap.createScaledBitmap(smallerBitmapBlurred,
                sourceBitmap.getWidth(),
                sourceBitmap.getHeight(),
                false);

        Bitmap blurredBitmap = blurBitmap(rescaledBlurredBitmap, radius);

        // The intermediate bitmaps are freed, including the small blurred bitmap.
        smallerBitmap.recycle();
        smallerBitmapBlurred.recycle();
        rescaledBlurredBitmap.recycle();

        return blurredBitmap;
    }

    /**
     * The isRecycled checks let this be called repeatedly without recycling a bitmap twice.
     */
    public void recycleBitmaps() {
        if (blurredBitmap != null && !blurredBitmap.isRecycled())
            blurredBitmap.recycle();

        if (snapshotBitmap != null && !snapshotBitmap.isRecycled())
            snapshotBitmap.recycle();
    }

    public void capture(View view, float blurRadius, int snapshotOverlayColor) {
        overlayColor = snapshotOverlayColor;

        // The snapshot uses the target view's current size, so that view must already be laid out.
        // Bitmap.createBitmap throws for a zero width or height.
        snapshotBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(snapshotBitmap);
        Drawable backgroundDrawable = view.getBackground();
        // Paints the target's background, or white when it has none, so the snapshot has an opaque
        // base before the view draws itself on top.
        if (backgroundDrawable != null) {
            backgroundDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);

        // The blur is computed on a copy about 50 dp wide, which keeps the RenderScript work small
        // whatever the snapshot's size.
        blurredBitmap = createBlurredScaledBitmap(snapshotBitmap, blurRadius, 50);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (blurredBitmap != null) {
            canvas.drawBitmap(blurredBitmap, 0f, 0f, null);
            canvas.drawColor(overlayColor);
        } else if (snapshotBitmap != null) {
            // Fall back to the unblurred snapshot
            canvas.drawBitmap(snapshotBitmap, 0f, 0f, null);
            canvas.drawColor(overlayColor);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps touches from reaching views underneath. Only
        // ACTION_UP triggers the click.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            callOnClick();
        }

        return true;
    }
}
