package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * Bitmap helpers: decoding image bytes at a bounded size, drawing drawables into bitmaps and
 * fitting branded logos to the bars they are shown in.
 */
public final class BitmapUtil {

    /** Height of a logo shown in an action bar, in dp. */
    private static final float BAR_LOGO_HEIGHT_DP = 32f;

    private BitmapUtil() {}

    /**
     * Image bytes read from the server: either decoded already, or kept as bytes because the
     * image is too large to decode whole and has to be sampled down first.
     */
    public static class DecodedBitmap {
        @Nullable
        private final Bitmap bitmap;
        @Nullable
        private final byte[] data;

        public DecodedBitmap(@NonNull Bitmap bitmap) {
            this.bitmap = bitmap;
            this.data = null;
        }

        public DecodedBitmap(@NonNull byte[] data) {
            this.bitmap = null;
            this.data = data;
        }

        public boolean isDecoded() {
            return bitmap != null;
        }

        public boolean needsSampling() {
            return bitmap == null && data != null;
        }

        @Nullable
        public Bitmap getBitmap() {
            return bitmap;
        }

        @Nullable
        public byte[] getData() {
            return data;
        }
    }

    /**
     * Decodes the image bytes, sampled down so that neither side is much larger than maxSize.
     *
     * @return the bitmap, or null when the bytes are no image
     */
    @Nullable
    public static Bitmap decodeScaledBitmap(@Nullable byte[] data, int maxSize) {
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        int sampleSize = 1;
        if (maxSize > 0) {
            while (bounds.outWidth / (sampleSize * 2) >= maxSize && bounds.outHeight / (sampleSize * 2) >= maxSize) {
                sampleSize *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * @return the drawable drawn at its intrinsic size (1×1 when it has none), or null
     */
    @Nullable
    public static Bitmap toBitmap(@Nullable Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Fits an organization logo to the height of the bar it is shown in, keeping its aspect ratio.
     *
     * @return the fitted logo, or null without a logo
     */
    @Nullable
    public static Bitmap getThemedBitmap(@Nullable Bitmap logo, @Nullable IPETheme theme, @NonNull Context context) {
        if (logo == null || logo.getHeight() == 0) {
            return logo;
        }
        int height = Math.round(UiUtil.dpToPx(context, BAR_LOGO_HEIGHT_DP));
        int width = Math.max(1, Math.round(logo.getWidth() * (height / (float) logo.getHeight())));
        return Bitmap.createScaledBitmap(logo, width, height, true);
    }

    @Nullable
    public static Bitmap applyTheme(@Nullable Bitmap logo, @Nullable IPETheme theme, @NonNull Context context) {
        return getThemedBitmap(logo, theme, context);
    }
}
