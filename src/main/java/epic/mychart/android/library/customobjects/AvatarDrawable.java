package epic.mychart.android.library.customobjects;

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

import androidx.annotation.ColorInt;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;

import epic.mychart.android.library.R;

/**
 * A drawable which is displayed as an avatar (a circular letter with background
 * and a circular picture in collapsed appearance)
 */
public class AvatarDrawable extends Drawable {
    // Letter drawn when there is no image, ex. "M" for "Mom"
    private final char[] letter = { ' ' };
    // The text color for the avatar
    private final Paint textPaint;
    // The color to draw for the avatar
    private final Paint backgroundPaint;
    // For drawing a mask over the avatar image (circle)
    private final Paint maskPaint;
    private final Paint bitmapPaint;
    // Used instead of colorFilter for the image paints when set
    private ColorFilter overrideColorFilter = null;

    private ColorFilter colorFilter = null;
    // The circular bounds
    private final RectF circleBounds = new RectF();
    // Bounds of the image, inset from circleBounds
    private final RectF imageBounds = new RectF();
    // The height of the bounds into which the text will be drawn.
    private int textHeight;
    // Image border width
    private int borderWidth;

    // Minimum padding between the image and the circle.
    private final float minPadding;

    // Image to draw
    private Bitmap image;

    // Image used for circle view
    private Bitmap circularImage;

    public AvatarDrawable(Context context,
                          @ColorInt int backgroundColor,
                          @ColorInt int colorMask) {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAntiAlias(true);

        maskPaint = new Paint();
        maskPaint.setColor(colorMask);
        maskPaint.setAntiAlias(true);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xEEFFFFFF);

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        // SRC_ATOP draws the image only where the background circle already has pixels.
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        minPadding = UiUtil.dpToPx(context, 2);
    }

    /**
     * @param source Source bitmap
     * @param bounds Expected bounds
     * @param colorMask The paint used to draw the circular mask
     * @return A circular bitmap that fits the specified bounds. Only the bitmap that fits bounds will be returned to
     * avoid squeezed image in circular view.
     */
    private static Bitmap createCircularBitmap(Bitmap source, RectF bounds, Paint colorMask) {
        // Center-crops and scales the source to the bounds so the circle shows an unsquashed
        // region.
        source = ThumbnailUtils.extractThumbnail(source, (int) bounds.width(), (int) bounds.height());

        Bitmap output = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Uses the height as the diameter, which assumes square bounds. onBoundsChange always
        // makes imageBounds square.
        final float radius = bounds.height() / 2;
        canvas.drawCircle(radius, radius, radius, colorMask);

        Paint paint = new Paint();
        // SRC_ATOP keeps only the bitmap pixels that fall over the circle just drawn, which clips
        // the image to a circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(source, 0, 0, paint);

        return output;
    }

    /**
     * @return A default message avatar with color settings
     */
    public static AvatarDrawable createWithLetter(Context context, Bitmap image, char letter) {
        int colorInt = ColorUtil.getContextColor(context, R.color.wp_LightGrey);
        AvatarDrawable avatar = new AvatarDrawable(context, colorInt, colorInt);
        avatar.setImage(image);
        avatar.setLetter(letter);
        return avatar;
    }

    /**
     * @return A default message avatar with color setting and the first letter of the title
     */
    public static AvatarDrawable createWithFirstLetter(Context context, Bitmap image, String title) {
        // A blank or null title gives a space, which draw treats as "no letter".
        char letter = !StringUtils.isBlank(title) ? title.charAt(0) : ' ';
        return createWithLetter(context, image, letter);
    }

    /**
     * Updates the height of the letter
     */
    private void updateTextHeight() {
        Rect bounds = new Rect();
        textPaint.getTextBounds(letter, 0, 1, bounds);
        textHeight = bounds.height();
    }

    /**
     * Generates the circular bitmap.  This should be called whenever the underlying bitmap or bounds
     * for which the bitmap will be drawn (imageBounds) changes.
     */
    private void updateCircularBitmap() {
        // Make sure we have everything we need to generate the circular bitmap.
        if (image != null && circleBounds.width() > 0 && circleBounds.height() > 0 &&
            imageBounds.width() > 0 && imageBounds.height() > 0) {

            // Generate a circular bitmap.
            circularImage = createCircularBitmap(image, imageBounds, maskPaint);
        } else if (image == null) {
            circularImage = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        final float radius = circleBounds.height() / 2;
        final float imageRadius = imageBounds.height() / 2;

        // First draw the circle
        canvas.drawCircle(circleBounds.centerX(), circleBounds.centerY(), radius, backgroundPaint);

        // The image takes precedence over the letter. When the letter is a space and there is no
        // image, only the background circle is drawn.
        if (circularImage != null) {
            canvas.drawBitmap(circularImage, imageBounds.left, imageBounds.top, bitmapPaint);
        } else if (letter[0] != ' ') {
            // Without an image, fill the image area and draw the letter on top
            canvas.drawCircle(imageBounds.centerX(), imageBounds.centerY(), imageRadius, backgroundPaint);
            // The baseline is shifted down by half the text height so the glyph is vertically
            // centered in the circle.
            canvas.drawText(letter, 0, 1, circleBounds.centerX(), circleBounds.centerY() + textHeight / 2.0f, textPaint);
        }
    }

    /**
     * Sets the letter drawn when there is no image
     */
    public void setLetter(char letter) {
        this.letter[0] = letter;
        updateTextHeight();
    }

    /**
     * Set border width of image
     */
    public void setBorderWidth(Context context, int borderWidthInDp) {
        borderWidth = (int) UiUtil.dpToPx(context, borderWidthInDp);
    }

    /**
     * Set bitmap
     */
    public void setImage(Bitmap image) {
        this.image = image;
        updateCircularBitmap();
    }

    @Override
    public void setAlpha(int alpha) {
        backgroundPaint.setAlpha(alpha);
        maskPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        bitmapPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;

        applyColorFilter();
    }

    /**
     * Translucent because the corners outside the circle are not drawn.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Sets a ColorFilter that replaces the regular one for the image paints
     */
    public void setOverrideColorFilter(ColorFilter overrideFilter) {
        this.overrideColorFilter = overrideFilter;

        applyColorFilter();
    }

    /**
     * Gets the image bitmap
     */
    public Bitmap getImage() {
        return image;
    }

    /**
     * Apply ColorFilter for all paint objects
     */
    public void applyColorFilter() {
        // The override affects only the mask and image paints. Background and text keep the
        // regular filter.
        final ColorFilter colorFilter = overrideColorFilter != null ? overrideColorFilter : this.colorFilter;
        maskPaint.setColorFilter(colorFilter);
        bitmapPaint.setColorFilter(colorFilter);
        // Background and letter always use the regular filter
        backgroundPaint.setColorFilter(this.colorFilter);
        textPaint.setColorFilter(this.colorFilter);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // We don't want the circle to be stretched if the avatar is not a square.
        // Fit a centered square inside the bounds instead.
        if (bounds.width() != bounds.height()) {
            final float currCenterX = (bounds.right + bounds.left) / 2.0f;
            final float currCenterY = (bounds.bottom + bounds.top) / 2.0f;
            final int newWidth = bounds.bottom - bounds.top;
            final int newHeight = bounds.right - bounds.left;

            circleBounds.set(Math.max(bounds.left, currCenterX - (newWidth / 2.0f)),
                    Math.max(bounds.top, currCenterY - (newHeight / 2.0f)),
                    Math.min(bounds.right, currCenterX + (newWidth / 2.0f)),
                    Math.min(bounds.bottom, currCenterY + (newHeight / 2.0f)));
        } else {
            circleBounds.set(bounds);
        }

        // Give a little padding so that the image isn't flush up against the frame.
        // Unless a border width is set, the padding is 5% of the radius but
        // never less than minPadding.
        final float radius = circleBounds.height() / 2;
        // This is the half-width of the image square. For radius 50 with no border, the inset is
        // max(2.5, minPadding), so with 2.5 the image is 95x95.
        final float padding = radius - (borderWidth > 0 ? borderWidth : Math.max(radius * 0.05f, minPadding));
        final float imageBoundsTop = circleBounds.centerY() - padding;
        final float imageBoundsBottom = circleBounds.centerY() + padding;
        final float imageBoundsLeft = circleBounds.centerX() - padding;
        final float imageBoundsRight = circleBounds.centerX() + padding;

        imageBounds.set(imageBoundsLeft, imageBoundsTop, imageBoundsRight, imageBoundsBottom);

        // Text size equals the circle radius, so the letter scales with the avatar. The text
        // height must be recomputed after the size changes.
        textPaint.setTextSize(radius);
        updateTextHeight();
        // Regenerates the circular image for the new imageBounds.
        updateCircularBitmap();
    }
}
